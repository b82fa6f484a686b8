// Stand-in for Minecraft's EntityType: a kind of entity with its factory, size, eye height, default attributes and tags;
// the vanilla types register themselves in BuiltInRegistries.f_256780_ under their game ids.
package net.minecraft.world.entity;

import java.util.*;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.*;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.*;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> { @Nullable T create(EntityType<T> type, Level level); }

    private static final double NONE = Double.NaN;
    private static final Set<TagKey<EntityType<?>>> RAIDER = Set.of(EntityTypeTags.f_13121_);

    private final EntityFactory<T> factory;
    private final float width, height, eyeHeight;
    private final Map<Attribute, Double> attributes;
    private final Set<TagKey<EntityType<?>>> tags;

    public EntityType(EntityFactory<T> factory, float width, float height, float eyeHeight,
                      Map<Attribute, Double> attributes, Set<TagKey<EntityType<?>>> tags) {
        this.factory = factory; this.width = width; this.height = height; this.eyeHeight = eyeHeight;
        this.attributes = Collections.unmodifiableMap(new LinkedHashMap<>(attributes));
        this.tags = Set.copyOf(tags);
    }

    // Registers (or replaces) a type under the given id.
    public static <T extends Entity> EntityType<T> register(ResourceLocation id, EntityFactory<T> factory, float width, float height,
                                                            float eyeHeight, Map<Attribute, Double> attributes, Set<TagKey<EntityType<?>>> tags) {
        EntityType<T> type = new EntityType<>(factory, width, height, eyeHeight, attributes, tags);
        BuiltInRegistries.f_256780_.register(id, type);
        return type;
    }

    /**
     * Declared nullable; Minecraft's entity type registry has a default, so its lookup gives the
     * default id instead of null.
     */
    @Nullable public static ResourceLocation m_20613_(EntityType<?> type) { return BuiltInRegistries.f_256780_.m_7981_(type); }

    @Nullable public T create(Level level) { return factory == null ? null : factory.create(this, level); }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getEyeHeight() { return eyeHeight; }
    /**
     * Default attributes live on the type here; Minecraft keeps them in DefaultAttributes, keyed
     * by type, and with more entries such as armor and knockback resistance.
     */
    public Map<Attribute, Double> getDefaultAttributes() { return attributes; }
    /**
     * Tags are fixed when the type is built; in Minecraft membership comes from the registry
     * holder and loaded tag data.
     */
    public boolean m_204039_(TagKey<EntityType<?>> tag) { return tags.contains(tag); }

    @Override public String toString() {
        ResourceLocation id = m_20613_(this);
        return "EntityType[" + (id == null ? "unregistered" : id) + "]";
    }

    // health, movement speed, follow range, attack damage; NONE leaves the attribute out.
    private static Map<Attribute, Double> attrs(double health, double speed, double follow, double damage) {
        Map<Attribute, Double> m = new LinkedHashMap<>();
        m.put(Attributes.MAX_HEALTH, health);
        m.put(Attributes.MOVEMENT_SPEED, speed);
        if (!Double.isNaN(follow)) m.put(Attributes.FOLLOW_RANGE, follow);
        if (!Double.isNaN(damage)) m.put(Attributes.ATTACK_DAMAGE, damage);
        return m;
    }
    private static Map<Attribute, Double> mob(double health, double speed) { return attrs(health, speed, 16, NONE); }
    private static Map<Attribute, Double> monster(double health, double speed, double follow, double damage) { return attrs(health, speed, follow, damage); }

    private static <T extends Entity> EntityType<T> vanilla(String id, EntityFactory<T> factory, float w, float h, float eye, Map<Attribute, Double> attrs) {
        return register(new ResourceLocation("minecraft", id), factory, w, h, eye, attrs, Set.of());
    }
    private static <T extends Entity> EntityType<T> raider(String id, EntityFactory<T> factory, float w, float h, float eye, Map<Attribute, Double> attrs) {
        return register(new ResourceLocation("minecraft", id), factory, w, h, eye, attrs, RAIDER);
    }

    /**
     * Builds a ServerPlayer for a server level and null otherwise; Minecraft's player type has a
     * factory that makes nothing, so its create gives null and players are made by the server.
     */
    public static final EntityType<Player> PLAYER = vanilla("player",
            (t, l) -> l instanceof ServerLevel server ? new ServerPlayer(server) : null, 0.6F, 1.8F, 1.62F, attrs(20, 0.1, NONE, 1));
    public static final EntityType<ArmorStand> ARMOR_STAND = vanilla("armor_stand",
            (t, l) -> new ArmorStand(l, 0, 0, 0), 0.5F, 1.975F, 1.7775F, attrs(20, 0.7, NONE, NONE));
    public static final EntityType<Arrow> ARROW = vanilla("arrow", (t, l) -> new Arrow(l, 0, 0, 0), 0.5F, 0.5F, 0.13F, Map.of());
    public static final EntityType<ThrownTrident> TRIDENT = vanilla("trident", ThrownTrident::new, 0.5F, 0.5F, 0.13F, Map.of());

    public static final EntityType<Zombie> ZOMBIE = vanilla("zombie", Zombie::new, 0.6F, 1.95F, 1.74F, monster(20, 0.23, 35, 3));
    public static final EntityType<Husk> HUSK = vanilla("husk", Husk::new, 0.6F, 1.95F, 1.74F, monster(20, 0.23, 35, 3));
    public static final EntityType<Drowned> DROWNED = vanilla("drowned", Drowned::new, 0.6F, 1.95F, 1.74F, monster(20, 0.23, 35, 3));
    public static final EntityType<ZombifiedPiglin> ZOMBIFIED_PIGLIN = vanilla("zombified_piglin", ZombifiedPiglin::new, 0.6F, 1.95F, 1.79F, monster(20, 0.23, 35, 5));
    public static final EntityType<Skeleton> SKELETON = vanilla("skeleton", Skeleton::new, 0.6F, 1.99F, 1.74F, monster(20, 0.25, 16, 2));
    public static final EntityType<WitherSkeleton> WITHER_SKELETON = vanilla("wither_skeleton", WitherSkeleton::new, 0.7F, 2.4F, 2.1F, monster(20, 0.25, 16, 2));
    public static final EntityType<Creeper> CREEPER = vanilla("creeper", Creeper::new, 0.6F, 1.7F, 1.445F, monster(20, 0.25, 16, 2));
    public static final EntityType<Spider> SPIDER = vanilla("spider", Spider::new, 1.4F, 0.9F, 0.65F, monster(16, 0.3, 16, 2));
    public static final EntityType<CaveSpider> CAVE_SPIDER = vanilla("cave_spider", CaveSpider::new, 0.7F, 0.5F, 0.45F, monster(12, 0.3, 16, 2));
    public static final EntityType<EnderMan> ENDERMAN = vanilla("enderman", EnderMan::new, 0.6F, 2.9F, 2.55F, monster(40, 0.3, 64, 7));
    public static final EntityType<Endermite> ENDERMITE = vanilla("endermite", Endermite::new, 0.4F, 0.3F, 0.13F, monster(8, 0.25, 16, 2));
    public static final EntityType<Silverfish> SILVERFISH = vanilla("silverfish", Silverfish::new, 0.4F, 0.3F, 0.13F, monster(8, 0.25, 16, 1));
    public static final EntityType<Witch> WITCH = raider("witch", Witch::new, 0.6F, 1.95F, 1.62F, monster(26, 0.25, 16, 2));
    public static final EntityType<Pillager> PILLAGER = raider("pillager", Pillager::new, 0.6F, 1.95F, 1.6575F, monster(24, 0.35, 32, 5));
    public static final EntityType<Vindicator> VINDICATOR = raider("vindicator", Vindicator::new, 0.6F, 1.95F, 1.6575F, monster(24, 0.35, 12, 5));
    public static final EntityType<Evoker> EVOKER = raider("evoker", Evoker::new, 0.6F, 1.95F, 1.6575F, monster(24, 0.5, 12, 2));
    public static final EntityType<Illusioner> ILLUSIONER = raider("illusioner", Illusioner::new, 0.6F, 1.95F, 1.6575F, monster(32, 0.5, 18, 2));
    public static final EntityType<Ravager> RAVAGER = raider("ravager", Ravager::new, 1.95F, 2.2F, 1.87F, monster(100, 0.3, 32, 12));
    public static final EntityType<Vex> VEX = vanilla("vex", Vex::new, 0.4F, 0.8F, 0.51875F, monster(14, 0.7, 16, 4));
    public static final EntityType<Blaze> BLAZE = vanilla("blaze", Blaze::new, 0.6F, 1.8F, 1.53F, monster(20, 0.23, 48, 6));
    public static final EntityType<Slime> SLIME = vanilla("slime", Slime::new, 2.04F, 2.04F, 1.275F, monster(20, 0.7, 16, 2));
    public static final EntityType<MagmaCube> MAGMA_CUBE = vanilla("magma_cube", MagmaCube::new, 2.04F, 2.04F, 1.275F, monster(20, 0.2, 16, 2));
    public static final EntityType<Piglin> PIGLIN = vanilla("piglin", Piglin::new, 0.6F, 1.95F, 1.79F, monster(16, 0.35, 16, 5));
    public static final EntityType<Hoglin> HOGLIN = vanilla("hoglin", Hoglin::new, 1.3964844F, 1.4F, 1.19F, monster(40, 0.3, 16, 6));
    public static final EntityType<Zoglin> ZOGLIN = vanilla("zoglin", Zoglin::new, 1.3964844F, 1.4F, 1.19F, monster(40, 0.3, 16, 6));
    public static final EntityType<Warden> WARDEN = vanilla("warden", Warden::new, 0.9F, 2.9F, 2.465F, monster(500, 0.3, 16, 30));
    public static final EntityType<Guardian> GUARDIAN = vanilla("guardian", Guardian::new, 0.85F, 0.85F, 0.425F, monster(30, 0.5, 16, 6));
    public static final EntityType<ElderGuardian> ELDER_GUARDIAN = vanilla("elder_guardian", ElderGuardian::new, 1.9975F, 1.9975F, 0.99875F, monster(80, 0.3, 16, 8));
    public static final EntityType<Ghast> GHAST = vanilla("ghast", Ghast::new, 4.0F, 4.0F, 2.6F, attrs(10, 0.7, 100, NONE));
    public static final EntityType<Phantom> PHANTOM = vanilla("phantom", Phantom::new, 0.9F, 0.5F, 0.175F, monster(20, 0.7, 16, 2));
    public static final EntityType<Shulker> SHULKER = vanilla("shulker", Shulker::new, 1.0F, 1.0F, 0.5F, mob(30, 0.7));
    public static final EntityType<WitherBoss> WITHER = vanilla("wither", WitherBoss::new, 0.9F, 3.5F, 2.975F, monster(300, 0.6, 40, 2));
    public static final EntityType<EnderDragon> ENDER_DRAGON = vanilla("ender_dragon", EnderDragon::new, 16.0F, 8.0F, 6.8F, mob(200, 0.7));

    public static final EntityType<Villager> VILLAGER = vanilla("villager", Villager::new, 0.6F, 1.95F, 1.62F, attrs(20, 0.5, 48, NONE));
    public static final EntityType<WanderingTrader> WANDERING_TRADER = vanilla("wandering_trader", WanderingTrader::new, 0.6F, 1.95F, 1.62F, mob(20, 0.7));
    public static final EntityType<IronGolem> IRON_GOLEM = vanilla("iron_golem", IronGolem::new, 1.4F, 2.7F, 2.295F, attrs(100, 0.25, 16, 15));
    public static final EntityType<SnowGolem> SNOW_GOLEM = vanilla("snow_golem", SnowGolem::new, 0.7F, 1.9F, 1.7F, mob(4, 0.2));
    public static final EntityType<Allay> ALLAY = vanilla("allay", Allay::new, 0.35F, 0.6F, 0.36F, attrs(20, 0.1, 48, 2));

    public static final EntityType<Wolf> WOLF = vanilla("wolf", Wolf::new, 0.6F, 0.85F, 0.68F, attrs(8, 0.3, 16, 2));
    public static final EntityType<Cat> CAT = vanilla("cat", Cat::new, 0.6F, 0.7F, 0.595F, attrs(10, 0.3, 16, 3));
    public static final EntityType<Ocelot> OCELOT = vanilla("ocelot", Ocelot::new, 0.6F, 0.7F, 0.595F, attrs(10, 0.3, 16, 3));
    public static final EntityType<Fox> FOX = vanilla("fox", Fox::new, 0.6F, 0.7F, 0.4F, attrs(10, 0.3, 32, 2));
    public static final EntityType<Bee> BEE = vanilla("bee", Bee::new, 0.7F, 0.6F, 0.3F, attrs(10, 0.3, 48, 2));
    public static final EntityType<Cow> COW = vanilla("cow", Cow::new, 0.9F, 1.4F, 1.3F, mob(10, 0.2));
    public static final EntityType<Pig> PIG = vanilla("pig", Pig::new, 0.9F, 0.9F, 0.765F, mob(10, 0.25));
    public static final EntityType<Sheep> SHEEP = vanilla("sheep", Sheep::new, 0.9F, 1.3F, 1.235F, mob(8, 0.23));
    public static final EntityType<Chicken> CHICKEN = vanilla("chicken", Chicken::new, 0.4F, 0.7F, 0.644F, mob(4, 0.25));
    public static final EntityType<Rabbit> RABBIT = vanilla("rabbit", Rabbit::new, 0.4F, 0.5F, 0.425F, mob(3, 0.3));
    public static final EntityType<Strider> STRIDER = vanilla("strider", Strider::new, 0.9F, 1.7F, 1.445F, mob(20, 0.175));
    public static final EntityType<SkeletonHorse> SKELETON_HORSE = vanilla("skeleton_horse", SkeletonHorse::new, 1.3964844F, 1.6F, 1.52F, mob(15, 0.2));
    public static final EntityType<Squid> SQUID = vanilla("squid", Squid::new, 0.8F, 0.8F, 0.4F, mob(10, 0.7));
    public static final EntityType<GlowSquid> GLOW_SQUID = vanilla("glow_squid", GlowSquid::new, 0.8F, 0.8F, 0.4F, mob(10, 0.7));
    public static final EntityType<Bat> BAT = vanilla("bat", Bat::new, 0.5F, 0.9F, 0.45F, mob(6, 0.7));
}
