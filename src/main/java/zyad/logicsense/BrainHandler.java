/*
 * Tracks how server-side mobs react to threats, deaths and blood, keeping each mob's state as keys
 * in its persistent NBT tag. The damage, target-change and death handlers call broadcastAlert,
 * which picks nearby mobs by faction, hearing and sight, then moves each one into panic
 * (PANIC_FLEE) or pursuit (CORPSE_CHECK) through LogicsenseStateManager. onLivingTick counts the
 * NBT timers down each tick and, every 10 ticks at a phase set by entity id, runs
 * processBrainEngine for the blood scan, panic fleeing and pursuit with its look-and-spin
 * investigation. Deaths also store a corpse and a blood marker per dimension under the same
 * position key. onLevelTick ages, removes or drops these to new ground, and brushing or breaking
 * blocks removes them.
 */
package zyad.logicsense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Ocelot;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Handles the "Brain" logic for mobs, including fleeing, shelter finding,
 * panic fleeing, and panic spread mechanics.
 */
@Mod.EventBusSubscriber(modid = "logicsense", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BrainHandler {
    
    /**
     * Last game time an alert sound played, one value per faction, shared by all senders and all
     * levels. broadcastAlert plays a faction's sound only when at least 40 ticks have passed since
     * this value, however many mobs alert at once.
     */
    private static long lastIllagerAlertSoundGlobalTime = 0;
    private static long lastVillagerAlertSoundGlobalTime = 0;
    
    // --- SOFT BLOCK REGISTRY ---
    private static final Set<Block> SOFT_BLOCKS = Set.of(
        Blocks.f_50041_, Blocks.f_50042_,
        Blocks.f_50096_, Blocks.f_50097_, Blocks.f_50098_, Blocks.f_50099_,
        Blocks.f_50100_, Blocks.f_50101_, Blocks.f_50102_, Blocks.f_50103_,
        Blocks.f_50104_, Blocks.f_50105_, Blocks.f_50106_, Blocks.f_50107_,
        Blocks.f_50108_, Blocks.f_50109_, Blocks.f_50335_, Blocks.f_152544_,
        Blocks.f_50336_, Blocks.f_50337_, Blocks.f_50338_, Blocks.f_50339_,
        Blocks.f_50340_, Blocks.f_50341_, Blocks.f_50342_, Blocks.f_50343_,
        Blocks.f_50344_, Blocks.f_50345_, Blocks.f_50346_, Blocks.f_50347_,
        Blocks.f_50348_, Blocks.f_50349_, Blocks.f_50350_, Blocks.f_50351_
    );

    /**
     * Like SOFT_BLOCKS above, this set lets findGroundForBlood accept a block that is not a full
     * cube as ground. A corpse on such a block gets a negative yOffset taken from the top of its
     * collision shape. SOFT_BLOCKS also scales corpse lifetime by CORPSE_SOFT_BLOCK_MULTIPLIER in
     * onLivingDeath.
     */
    private static final Set<Block> SLAB_BLOCKS = Set.of(
        Blocks.f_50398_, Blocks.f_50399_, Blocks.f_50400_, Blocks.f_50401_, 
        Blocks.f_50402_, Blocks.f_50403_, Blocks.f_220851_, Blocks.f_271301_,
        Blocks.f_244004_, Blocks.f_244230_,
        Blocks.f_50404_, Blocks.f_50409_, Blocks.f_50647_,
        Blocks.f_50411_, Blocks.f_50645_, Blocks.f_50600_, Blocks.f_50602_,
        Blocks.f_50603_, Blocks.f_50646_, Blocks.f_50651_, Blocks.f_50643_,
        Blocks.f_50406_, Blocks.f_50407_, Blocks.f_50649_, Blocks.f_50467_, Blocks.f_50468_,
        Blocks.f_50644_, Blocks.f_50410_, Blocks.f_50383_, Blocks.f_50384_, Blocks.f_50385_,
        Blocks.f_50412_, Blocks.f_50601_, Blocks.f_50413_, Blocks.f_50650_, Blocks.f_50469_,
        Blocks.f_50648_, Blocks.f_50733_, Blocks.f_50708_,
        Blocks.f_50738_, Blocks.f_152570_, Blocks.f_152569_, Blocks.f_152568_,
        Blocks.f_152567_, Blocks.f_152586_, Blocks.f_152585_, Blocks.f_152584_,
        Blocks.f_152583_, Blocks.f_152553_, Blocks.f_152557_, Blocks.f_152591_,
        Blocks.f_152561_
    );

    /**
     * Caches keyed by EntityType: the first mob of a type that is checked decides the answer for
     * every later mob of that type, so attributes or subclass checks of one instance stand for the
     * whole type. Entries are added with computeIfAbsent and not removed in this class.
     */
    private static final Map<EntityType<?>, Boolean> DEFENSELESS_CACHE = new ConcurrentHashMap<>();
    /**
     * Filled from the registry id string ("namespace:path") looked up in LogicSenseLib.DEAF_MOBS.
     */
    private static final Map<EntityType<?>, Boolean> DEAF_CACHE = new ConcurrentHashMap<>();
    private static final Map<EntityType<?>, Boolean> VILLAGER_CACHE = new ConcurrentHashMap<>();
    private static final Map<EntityType<?>, Boolean> ILLAGER_CACHE = new ConcurrentHashMap<>();
    /**
     * The two type-only caches serve blood markers, which carry an EntityType but no live entity,
     * so they can only go by registry id.
     */
    private static final Map<EntityType<?>, Boolean> VILLAGER_TYPE_CACHE = new ConcurrentHashMap<>();
    private static final Map<EntityType<?>, Boolean> ILLAGER_TYPE_CACHE = new ConcurrentHashMap<>();

    // --- DATA STRUCTS ---
    public static class CorpseVisual {
        /**
         * Tint components, which getCorpseVisual sets between 0 and 1. item is null for the
         * colour-only constructors, and texture is null unless one is passed.
         */
        public final float r, g, b;
        public final net.minecraft.world.item.Item item;
        public final ResourceLocation texture;

        /**
         * Each shorter constructor chains to the full one, and the item-only form uses a white
         * (1,1,1) tint.
         */
        public CorpseVisual(float r, float g, float b) { this(r, g, b, null, null); }
        public CorpseVisual(net.minecraft.world.item.Item item) { this(1.0f, 1.0f, 1.0f, item, null); }
        public CorpseVisual(float r, float g, float b, ResourceLocation texture) { this(r, g, b, null, texture); }
        public CorpseVisual(float r, float g, float b, net.minecraft.world.item.Item item, ResourceLocation texture) {
            this.r = r; this.g = g; this.b = b; this.item = item; this.texture = texture;
        }
    }

    /**
     * One recorded death, stored in CORPSES_BY_DIMENSION under pos, the block just above the
     * ground found under the body. Fields are final, so when the ground moves onLevelTick builds a
     * new record and keeps the original deathTime and lifetime.
     */
    public static class CorpseData {
        public final BlockPos pos;
        /**
         * Game time of the death; onLevelTick removes the corpse once current time minus deathTime
         * exceeds lifetime.
         */
        public final long deathTime;
        public final Level level;
        public final EntityType<?> entityType;
        /**
         * The dead entity object itself, held by the static map for as long as the corpse entry
         * lives.
         */
        public final LivingEntity originalEntity;
        public final CorpseVisual visual;
        /**
         * Top of the ground block's collision shape minus 1: a shape topping out at 0.5 gives
         * -0.5, an empty shape gives -1, a full cube keeps 0.
         */
        public final float yOffset;
        public final int lifetime;

        public CorpseData(BlockPos pos, long time, Level level, EntityType<?> type, LivingEntity original, CorpseVisual visual, float yOffset, int lifetime) {
            this.pos = pos; this.deathTime = time; this.level = level; this.entityType = type; this.originalEntity = original; this.visual = visual; this.yOffset = yOffset; this.lifetime = lifetime;
        }
    }

    /**
     * What mobs perceive in checkForBlood, kept apart from the visual CorpseData but under the
     * same position key. victimType decides through isBloodOfAllyFaction which mobs react to it.
     */
    public static class BloodMarker {
        public final BlockPos pos;
        public final long creationTime;
        public final EntityType<?> victimType; 
        public final int lifetime;

        public BloodMarker(BlockPos pos, long time, EntityType<?> victimType, int lifetime) {
            this.pos = pos; this.creationTime = time; this.victimType = victimType; this.lifetime = lifetime;
        }
        /**
         * Without an explicit lifetime the plain CORPSE_LIFETIME is used, without the soft-block
         * or weather multipliers applied in onLivingDeath.
         */
        public BloodMarker(BlockPos pos, long time, EntityType<?> victimType) {
            this(pos, time, victimType, BrainConfig.CORPSE_LIFETIME.get());
        }
    }

    /**
     * Outer key is the dimension, inner key the block position above the ground. Both maps use the
     * same inner keys, so a second death at the same spot replaces the first in each, and removal
     * code always touches both.
     */
    public static final Map<ResourceKey<Level>, Map<BlockPos, CorpseData>> CORPSES_BY_DIMENSION = new ConcurrentHashMap<>();
    public static final Map<ResourceKey<Level>, Map<BlockPos, BloodMarker>> BLOOD_MARKERS_BY_DIMENSION = new ConcurrentHashMap<>();

    /**
     * Maps a threat's UUID to the UUID of the mob leading the pursuit of it; read and written only
     * by manageLeadership.
     */
    private static final Map<java.util.UUID, java.util.UUID> THREAT_LEADERS = new HashMap<>();

    /**
     * A type counts as defenseless when the mob lacks the attribute instance or its value is zero
     * or less. This one result picks panic over pursuit in broadcastAlert, checkForBlood and the
     * witness handling, and makes hasAttackIntent false and hasFearIntent true.
     */
    private static boolean isDefenseless(Mob mob) {
        return DEFENSELESS_CACHE.computeIfAbsent(mob.m_6095_(), t -> {
            AttributeInstance attr = mob.m_21051_(Attributes.f_22281_);
            return attr == null || attr.m_22135_() <= 0.0;
        });
    }

    /**
     * Deaf mobs skip the hearing test in broadcastAlert but can still be alerted by seeing the
     * threat or the corpse.
     */
    private static boolean isDeafMob(Mob mob) {
        return DEAF_CACHE.computeIfAbsent(mob.m_6095_(), t -> {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(t);
            return id != null && LogicSenseLib.DEAF_MOBS.contains(id.toString());
        });
    }

    /**
     * Villager faction means a villager-type or iron golem instance, or a registry path containing
     * "guard" or "golem". A null entity returns false without touching the cache.
     */
    public static boolean isVillagerFaction(LivingEntity e) {
        if (e == null) return false;
        return VILLAGER_CACHE.computeIfAbsent(e.m_6095_(), t -> {
            if (e instanceof AbstractVillager || e instanceof IronGolem) return true;
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(t);
            return id != null && (id.m_135815_().contains("guard") || id.m_135815_().contains("golem"));
        });
    }

    /**
     * The villager test runs first, so any type that matches both factions counts as villager
     * only.
     */
    public static boolean isIllagerFaction(LivingEntity e) {
        if (e == null) return false;
        if (isVillagerFaction(e)) return false;

        return ILLAGER_CACHE.computeIfAbsent(e.m_6095_(), t -> {
            if (e instanceof AbstractIllager || e instanceof Ravager || e instanceof Witch || e instanceof Evoker || e instanceof Vindicator || e instanceof Vex) return true;
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(t);
            if (id == null) return false;
            String namespace = id.m_135827_();
            String path = id.m_135815_();

            // "villager" contains "illager", so the path test excludes it; for example the path
            // "villager" fails here while "illager_beast" passes.
            boolean vanilla = (path.contains("illager") && !path.contains("villager")) || path.contains("pillage") || path.contains("evoker") || path.contains("vindicator") || path.contains("ravager") || path.contains("vex");
            boolean modded = path.contains("legioner") || path.contains("skirmisher") || path.contains("bastioneer") || path.contains("heavy") || (namespace.equals("it_takes_a_pillage") && (path.contains("archer") || path.contains("guard") || path.contains("captain")));
            return vanilla || modded;
        });
    }
    
    /**
     * Neutral mobs are those whose full registry id is listed in
     * LogicSenseLib.SPECIAL_NEUTRAL_MOBS; players never count. Unlike the other faction tests this
     * one is not cached and looks the id up on every call.
     */
    private static boolean isNeutralFaction(LivingEntity e) {
        if (e == null) return false;
        if (e instanceof Player) return false;
        ResourceLocation loc = BuiltInRegistries.f_256780_.m_7981_(e.m_6095_());
        String id = loc != null ? loc.toString() : "";
        return LogicSenseLib.SPECIAL_NEUTRAL_MOBS.contains(id);
    }

    /**
     * Blood-marker counterpart of isVillagerFaction: with no instance to test, villagers and
     * golems are recognised only by "villager", "golem" or "guard" in the registry path.
     */
    private static boolean isVillagerType(EntityType<?> type) {
        return VILLAGER_TYPE_CACHE.computeIfAbsent(type, t -> {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(t);
            if (id == null) return false;
            String path = id.m_135815_();
            return path.contains("villager") || path.contains("golem") || path.contains("guard");
        });
    }

    /**
     * Type-only counterpart of isIllagerFaction for blood markers. Unlike it, this version has no
     * villager precedence; like it, "villager" ids are kept out of the "illager" match.
     */
    private static boolean isIllagerType(EntityType<?> type) {
        return ILLAGER_TYPE_CACHE.computeIfAbsent(type, t -> {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(t);
            if (id == null) return false;
            String path = id.m_135815_();
            String namespace = id.m_135827_();
            
            // "witch" takes the place of the Witch instanceof test that isIllagerFaction applies
            // to live entities.
            boolean vanilla = (path.contains("illager") && !path.contains("villager")) || path.contains("pillager") || path.contains("evoker") || path.contains("vindicator") || path.contains("ravager") || path.contains("vex") || path.contains("witch");
            boolean modded = path.contains("legioner") || path.contains("skirmisher") || path.contains("bastioneer") || path.contains("heavy") || (namespace.equals("it_takes_a_pillage") && (path.contains("archer") || path.contains("guard") || path.contains("captain")));
            
            return vanilla || modded;
        });
    }

    /**
     * Third phase of investigation, run each tick from onLivingTick while the phase is 2 and ticks
     * remain. If the mob is targeting a player it can see, every investigation and alert counter
     * is reset and the mob is left to engage. Otherwise the mob is frozen, its target cleared, and
     * it turns by INVESTIGATION_SPIN_SPEED degrees per tick. Phase 2 starts with 100 ticks, so at
     * a speed of 10 it turns 1000 degrees before returning to IDLE.
     */
    private static void performInvestigationSpin(Mob mob, CompoundTag data) {
        if (mob.m_5448_() instanceof Player player && VisionHandler.canMobSeeTarget(mob, player)) {
            data.m_128405_("ls_investigatePhase", 0);
            data.m_128405_("ls_investigateTicks", 0);
            data.m_128405_("ls_pursuitTicks", 0);
            data.m_128405_("ls_alertTicks", 0); 
            // Clears the unprefixed alert keys too, which triggerPursuitBehavior and checkForBlood
            // also write, so no alert timer outlives the reset.
            data.m_128405_("AlertTicks", 0);        
            data.m_128405_("AttenuationTicks", 0);  
            return; 
        }

        // Counted down here rather than by decrementTimer, because onLivingTick returns right
        // after calling this method and never reaches the shared timers.
        int invTicks = data.m_128451_("ls_investigateTicks") - 1;
        data.m_128405_("ls_investigateTicks", invTicks);

        // Clearing the target, stopping navigation and zeroing horizontal velocity (vertical is
        // kept so gravity still applies) keep the mob turning on the spot.
        mob.m_6710_(null);
        mob.m_21573_().m_26573_();
        mob.m_20334_(0, mob.m_20184_().f_82480_, 0);

        // Points the look control at the mob's own position so it has nothing to turn toward while
        // the yaw is set by hand below.
        mob.m_21563_().m_24950_(mob.m_20185_(), mob.m_20188_(), mob.m_20189_(), 0.0f, 0.0f);

        // The spin angle lives in NBT so it carries over between ticks; phase 1 seeds it with the
        // yaw the mob faced at the blood point, so the spin starts from there.
        float currentSpin = data.m_128457_("ls_currentSpinYaw");
        currentSpin += BrainConfig.INVESTIGATION_SPIN_SPEED.get().floatValue();
        // Wrapped with Mth.m_14177_ after each step so the stored angle does not grow without
        // bound over 100 ticks.
        currentSpin = Mth.m_14177_(currentSpin);

        data.m_128350_("ls_currentSpinYaw", currentSpin);
        
        // The same yaw goes to all three rotation setters so the head and body do not lag behind,
        // and the pitch is forced to 0.
        mob.m_146922_(currentSpin);
        mob.m_5616_(currentSpin);
        mob.m_5618_(currentSpin);
        mob.m_146926_(0);

        // When the countdown runs out the mob returns to IDLE and every pursuit, phase and alert
        // counter is zeroed, so the next blood scan can start fresh.
        if (invTicks <= 0) {
            LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.IDLE);
            data.m_128405_("ls_pursuitTicks", 0);
            data.m_128405_("ls_investigatePhase", 0); 
            
            data.m_128405_("ls_alertTicks", 0); 
            data.m_128405_("AlertTicks", 0);        
            data.m_128405_("AttenuationTicks", 0);  
        }
    }

    /**
     * Called from onLivingTick when tick % 10 equals |id| % 10. The blood scan adds a second phase
     * test at 20 ticks, so it passes only on every other call: for id 37 this method runs at ticks
     * 7, 17, 27, ... and the scan only at 17, 37, 57, ...
     */
    private static void processBrainEngine(Mob mob, ServerLevel level, CompoundTag data) {
        if (mob.f_19797_ % 20 == Math.abs(mob.m_19879_()) % 20) {
            if (BrainConfig.ENABLE_CORPSE_BLOOD_SYSTEM.get()) {
                checkForBlood(mob, level, data);
            }
        }

        // While the mob's target is alive this re-broadcasts each run; the cooldowns inside
        // broadcastAlert keep it from reaching allies every time.
        if (BrainConfig.ENABLE_ALERT_AND_FEAR_SYSTEM.get() && mob.m_5448_() != null && mob.m_5448_().m_6084_()) {
            broadcastAlert(mob, level, mob.m_5448_(), mob.m_5448_().m_20182_());
        }
        
        // Fear spreads at most once per 100 game ticks per mob; ls_lastFearBroadcast reads 0 when
        // absent, so the first spread happens at the first run once game time is at least 100.
        if (BrainConfig.ENABLE_ALERT_AND_FEAR_SYSTEM.get() && data.m_128451_("ls_fearLevel") > 0) {
            long lastFear = data.m_128454_("ls_lastFearBroadcast");
            if (level.m_46467_() - lastFear >= 100) {
                spreadFear(mob, level);
                data.m_128356_("ls_lastFearBroadcast", level.m_46467_());
            }
        }

        String activeBehavior = data.m_128461_("ActiveBehavior");
        
        // Panic fleeing runs here only for defenseless mobs whose state is PANIC_FLEE and whose
        // panic timer is still positive.
        if (BrainConfig.ENABLE_PANIC_AND_SHELTER_SYSTEM.get() && "PANIC_FLEE".equals(activeBehavior) && data.m_128451_("ls_panicTicks") > 0 && isDefenseless(mob)) {
            handlePanicFleeing(mob, level, data);
        }
        
        // Pursuit and search run only in the CORPSE_CHECK state and only for mobs that can fight.
        // handlePursuitAndSearch steps its own counters once per call, on top of the per-tick
        // decrements in onLivingTick.
        if (!isDefenseless(mob) && "CORPSE_CHECK".equals(activeBehavior)) {
            handlePursuitAndSearch(mob, data);
        }
    }

    /**
     * Runs only for mobs without a target. It finds the nearest blood marker within 60% of
     * BLOOD_VISIBILITY_RANGE that is not the current pursuit point or the last investigated one,
     * belongs to the mob's faction or type, lies within a 150 degree field of view and has a clear
     * ray from the eyes. Defenseless mobs then panic away from it; others walk to it in
     * CORPSE_CHECK. In both cases the mob sends a corpse alert centred on the blood.
     */
    private static void checkForBlood(Mob mob, ServerLevel level, CompoundTag data) {
        if (mob.m_5448_() != null) return;
        
        Map<BlockPos, BloodMarker> bloodMap = BLOOD_MARKERS_BY_DIMENSION.get(level.m_46472_());
        if (bloodMap == null || bloodMap.isEmpty()) return;

        Vec3 eyePos = mob.m_146892_();
        final double BLOOD_VIS_FACTOR = 0.60;
        // Worked example: a visibility range of 20 gives 12 blocks, compared as 144 against
        // squared distances.
        double maxBloodDist = BrainConfig.BLOOD_VISIBILITY_RANGE.get() * BLOOD_VIS_FACTOR;
        double maxDistSq = maxBloodDist * maxBloodDist;
        
        BlockPos nearest = null;
        // Starting the best distance at the limit means a candidate must be strictly closer than
        // every earlier one, and the cheap distance test runs before the raycast.
        double nearestDistSq = maxDistSq;

        boolean isInvestigating = data.m_128451_("ls_pursuitTicks") > 0;
        Vec3 currentPursuit = new Vec3(data.m_128459_("ls_pursuitX"), data.m_128459_("ls_pursuitY"), data.m_128459_("ls_pursuitZ"));
        Vec3 ignoredBlood = new Vec3(data.m_128459_("ls_ignoreBloodX"), data.m_128459_("ls_ignoreBloodY"), data.m_128459_("ls_ignoreBloodZ"));

        for (Map.Entry<BlockPos, BloodMarker> entry : bloodMap.entrySet()) {
            BlockPos pos = entry.getKey();
            BloodMarker marker = entry.getValue();

            double d = pos.m_203193_(mob.m_20182_());
            if (d > maxDistSq || d >= nearestDistSq) continue;

            // Aim point at the block centre, 0.1 above its floor, used both for the ray and for
            // the stored pursuit or danger point.
            Vec3 bloodPos = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.1, pos.m_123343_() + 0.5);

            // 2.0 is a squared distance, about 1.41 blocks, so blood at or right beside the point
            // already being pursued or already investigated is not picked again.
            if (isInvestigating && bloodPos.m_82557_(currentPursuit) < 2.0) continue;
            if (bloodPos.m_82557_(ignoredBlood) < 2.0) continue;

            if (!isBloodOfAllyFaction(mob, marker.victimType)) continue;

            if (!ModLogicUtils.isWithinFOV(mob, bloodPos, 150.0)) continue;

            // The ray tests block collision shapes only and ignores fluids; MISS means nothing
            // solid lies between the eyes and the blood.
            var result = level.m_45547_(new ClipContext(eyePos, bloodPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
            if (result.m_6662_() == HitResult.Type.MISS) {
                nearestDistSq = d;
                nearest = pos;
            }
        }

        if (nearest == null) return;

        Vec3 bloodPos = new Vec3(nearest.m_123341_() + 0.5, nearest.m_123342_() + 0.1, nearest.m_123343_() + 0.5);
        
        if (isDefenseless(mob)) {
            if (LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.PANIC_FLEE)) {
                data.m_128405_("ls_investigatePhase", 0);
                data.m_128405_("ls_investigateTicks", 0);
                data.m_128405_("ls_lazyLookTicks", 0);
                // Panic length is drawn from the configured bounds (the upper bound passed as
                // MAX+1) with 100 extra ticks added.
                data.m_128405_("ls_panicTicks", mob.m_217043_().m_216339_(BrainConfig.PANIC_FLEE_DURATION_BASE_MIN.get(), BrainConfig.PANIC_FLEE_DURATION_BASE_MAX.get()+1) + 100);
                data.m_128347_("ls_dangerX", bloodPos.f_82479_);
                data.m_128347_("ls_dangerY", bloodPos.f_82480_);
                data.m_128347_("ls_dangerZ", bloodPos.f_82481_);
                // A null threat with the corpse flag lets allies who hear this mob, or see the
                // spot within their view cone, react to the blood point itself.
                broadcastAlert(mob, level, null, bloodPos, true);
            }
        } else {
            // The non-defenseless path sets the same timers as triggerPursuitBehavior: 320 pursuit
            // ticks, 400 and 600 alert ticks, and ATTENUATION_DURATION seconds times 20, so 30
            // seconds becomes 600 ticks.
            if (LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.CORPSE_CHECK)) {
                data.m_128405_("ls_investigatePhase", 0);
                data.m_128405_("ls_investigateTicks", 0);
                data.m_128405_("ls_lazyLookTicks", 0);
                data.m_128347_("ls_pursuitX", bloodPos.f_82479_);
                data.m_128347_("ls_pursuitY", bloodPos.f_82480_);
                data.m_128347_("ls_pursuitZ", bloodPos.f_82481_);
                data.m_128405_("ls_pursuitTicks", 320);
                data.m_128405_("ls_alertTicks", 400);
                data.m_128405_("AlertTicks", 600); 
                data.m_128405_("AttenuationTicks", (int)(BrainConfig.ATTENUATION_DURATION.get() * 20));
                broadcastAlert(mob, level, null, bloodPos, true);
            }
        }
    }

    /**
     * Blood counts as an ally's when both are villager-side, both are illager-side, or the victim
     * has exactly the viewer's type. For example, a mob outside both factions reacts only to blood
     * of its own type.
     */
    private static boolean isBloodOfAllyFaction(Mob mob, EntityType<?> victimType) {
        if (mob == null || victimType == null) return false;
        
        if (isVillagerFaction(mob) && isVillagerType(victimType)) {
            return true;
        }

        if (isIllagerFaction(mob) && isIllagerType(victimType)) {
            return true;
        }

        return mob.m_6095_() == victimType;
    }

    /**
     * Short form for threat alerts; the corpse flag is false.
     */
    private static void broadcastAlert(Mob sender, Level level, @javax.annotation.Nullable LivingEntity threat, Vec3 location) {
        broadcastAlert(sender, level, threat, location, false);
    }
    
    /**
     * Central alert fan-out. If a threat is named, the sender must still be targeting it, which
     * drops stale event calls. Two cooldowns gate each sender: a game-time window on
     * ls_lastBroadcastTime and the ls_allyScanCooldown counter that onLivingTick decrements. Both
     * use ALERT_BROADCAST_COOLDOWN. The time stamp is written before the counter is checked, so a
     * call stopped by the counter still restarts the time window. Each chosen mob that hears or
     * sees gets a 20-tick look at the event, then a reaction chosen by faction, species, cowardice
     * and intent.
     */
    private static void broadcastAlert(Mob sender, Level level, @javax.annotation.Nullable LivingEntity threat, Vec3 location, boolean isCorpseAlert) {
        if (!BrainConfig.ENABLE_ALERT_AND_FEAR_SYSTEM.get()) return;
        if (threat != null && sender.m_5448_() != threat) return;
        
        CompoundTag data = sender.getPersistentData();
        long currentTime = level.m_46467_();

        long lastBroadcast = data.m_128454_("ls_lastBroadcastTime");
        if (currentTime - lastBroadcast < BrainConfig.ALERT_BROADCAST_COOLDOWN.get()) return;
        data.m_128356_("ls_lastBroadcastTime", currentTime);

        if (data.m_128451_("ls_allyScanCooldown") > 0) return;
        data.m_128405_("ls_allyScanCooldown", BrainConfig.ALERT_BROADCAST_COOLDOWN.get());

        // The search box is a cube inflated by the hearing range, so its corners reach farther
        // than the range. inHearingRange trims them: with range 16 a mob counts as hearing only at
        // a squared distance of 256 or less.
        double range = BrainConfig.HEARING_RANGE.get();
        AABB box = sender.m_20191_().m_82400_(range);
        List<Mob> mobs = level.m_6443_(Mob.class, box, 
            e -> e != sender && e.m_6084_() && !e.m_5803_());

        boolean senderVillager = isVillagerFaction(sender);
        boolean senderIllager = isIllagerFaction(sender);
        // Neutral applies only to senders in neither faction, so a listed neutral that is also
        // villager or illager is handled by its faction.
        boolean senderNeutral = !senderVillager && !senderIllager && isNeutralFaction(sender);

        int receiversCount = 0;

        for (Mob ally : mobs) {
            CompoundTag allyData = ally.getPersistentData();
            // Mobs with ls_ignoreTicks running are skipped entirely; onLivingDamage clears this
            // counter when the mob is hurt.
            if (allyData.m_128451_("ls_ignoreTicks") > 0) continue;
            // A mob allied to the threat under the same relation isAlly uses is never turned
            // against it.
            if (threat != null && ally.m_7307_(threat)) continue;

            boolean shouldAlert = false;
            
            // Faction and unaffiliated senders reach anyone isAlly accepts, which includes
            // same-type mobs; neutral senders reach only other listed neutral mobs.
            if (senderVillager || senderIllager) {
                if (isAlly(sender, ally)) shouldAlert = true;
            } else if (senderNeutral) {
                if (isNeutralFaction(ally)) shouldAlert = true;
            } else {
                if (isAlly(sender, ally)) shouldAlert = true;
            }

            if (!shouldAlert) continue;

            boolean isDeaf = isDeafMob(ally);
            boolean inHearingRange = ally.m_20280_(sender) <= range * range;
            boolean canSeeThreat = threat != null && VisionHandler.canMobSeeTarget(ally, threat);
            
            // Seeing a corpse needs a clear ray and an angle of at most 75 degrees between the
            // look vector and the direction to the corpse. Looking straight at it gives 0 degrees;
            // a corpse directly to the side gives 90 degrees and fails.
            boolean canSeeCorpse = false;
            if (isCorpseAlert && location != null) {
                Vec3 eyePos = ally.m_146892_();
                // Adds 0.1 to the location's height; blood points from checkForBlood already sit
                // 0.1 above the block, so those rays aim 0.2 above it.
                Vec3 corpsePos = new Vec3(location.f_82479_, location.f_82480_ + 0.1, location.f_82481_);
                var result = level.m_45547_(new ClipContext(eyePos, corpsePos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, ally));
                if (result.m_6662_() == HitResult.Type.MISS) {
                    Vec3 lookVec = ally.m_20252_(1.0f).m_82541_();
                    Vec3 dirToCorpse = corpsePos.m_82546_(eyePos).m_82541_();
                    // The dot product is clamped to [-1, 1] so rounding cannot push acos outside
                    // its domain and return NaN.
                    double dot = Math.max(-1.0, Math.min(1.0, lookVec.m_82526_(dirToCorpse)));
                    if (Math.toDegrees(Math.acos(dot)) <= 75.0) {
                        canSeeCorpse = true;
                    }
                }
            }

            boolean canHear = !isDeaf && inHearingRange;
            boolean alerted = canHear || canSeeThreat || (isCorpseAlert && canSeeCorpse);

            if (!alerted) continue;

            // Look priority: the threat's current position, then the given location, then the
            // sender's position; 20 ticks of lazy look make onLivingTick turn the mob toward it.
            Vec3 lookTarget = threat != null ? threat.m_20182_() : (location != null ? location : sender.m_20182_());
            allyData.m_128347_("ls_lookX", lookTarget.f_82479_);
            allyData.m_128347_("ls_lookY", lookTarget.f_82480_);
            allyData.m_128347_("ls_lookZ", lookTarget.f_82481_);
            allyData.m_128405_("ls_lazyLookTicks", 20);

            receiversCount++;

            // Protectors answering a villager-side sender attack non-player threats at once, or
            // walk to the location when no threat is named. A player threat falls through to the
            // general rules, where it can turn into suspicion.
            if (ModLogicUtils.isProtector(ally) && isVillagerFaction(sender)) {
                if (threat != null && !(threat instanceof Player)) {
                    ally.m_6710_(threat);
                    triggerPursuitBehavior(ally, allyData, threat, threat.m_20182_());
                    continue; 
                } 
                else if (location != null && threat == null) {
                    triggerPursuitBehavior(ally, allyData, null, location);
                    continue;
                }
            }

            boolean isSameSpecies = sender.m_6095_().equals(ally.m_6095_());
            boolean isCoward = isDefenseless(ally);

            // Faction senders: kin, or anyone answering a corpse alert, panic if defenseless and
            // pursue otherwise. Other mobs answering a threat pursue on attack intent or panic on
            // fear intent. When neither applies, a protector facing a player becomes suspicious.
            if (senderVillager || senderIllager) {
                if (isSameSpecies || isCorpseAlert) {
                    if (isCoward) {
                        triggerPanicBehavior(ally, allyData, location);
                    } else {
                        triggerPursuitBehavior(ally, allyData, threat, location);
                    }
                } else if (threat != null) {
                    if (!isSameSpecies) {
                        if (hasAttackIntent(ally, threat)) {
                            triggerPursuitBehavior(ally, allyData, threat, location);
                        } else if (hasFearIntent(ally, threat)) {
                            triggerPanicBehavior(ally, allyData, location);
                        } else {
                            if (ModLogicUtils.isProtector(ally) && threat instanceof Player player) {
                                handleProtectorSuspicion(ally, allyData, player, location);
                            }
                        }
                    } else {
                        triggerPursuitBehavior(ally, allyData, threat, location);
                    }
                }
            }
            else if (senderNeutral || isNeutralFaction(ally)) {
                if (isCorpseAlert) {
                    if (isCoward) {
                        triggerPanicBehavior(ally, allyData, location);
                    } else {
                        if (location != null) {
                            triggerPursuitBehavior(ally, allyData, null, location); 
                        }
                    }
                }
                else if (threat != null) {
                    if (isCoward) {
                        triggerPanicBehavior(ally, allyData, location);
                    } 
                    else {
                        ally.m_6710_(threat);
                        allyData.m_128359_("ls_enemyUUID", threat.m_20148_().toString());
                        allyData.m_128356_("ls_enemyLastSight", currentTime);
                        triggerPursuitBehavior(ally, allyData, threat, threat.m_20182_());
                    }
                }
                else if (location != null && !isCoward) {
                    triggerPursuitBehavior(ally, allyData, null, location);
                }
            }
            else {
                if (isSameSpecies || isCorpseAlert) {
                    if (isCoward) {
                        triggerPanicBehavior(ally, allyData, location);
                    } else {
                        triggerPursuitBehavior(ally, allyData, threat, location);
                    }
                } else if (threat != null) {
                    if (!isSameSpecies) {
                        if (hasAttackIntent(ally, threat)) {
                            triggerPursuitBehavior(ally, allyData, threat, location);
                        } else if (hasFearIntent(ally, threat)) {
                            triggerPanicBehavior(ally, allyData, location);
                        }
                    } else {
                        triggerPursuitBehavior(ally, allyData, threat, location);
                    }
                }
            }
        }

        // Sound plays only when at least one mob was alerted and the sender belongs to a faction;
        // neutral and unaffiliated senders make no sound.
        if (receiversCount > 0 && BrainConfig.ENABLE_ALERT_SOUNDS.get()) {
            SoundEvent sound = null;
            boolean isIllagerSound = false;

            if (senderIllager) {
                sound = ModSounds.ALERT_ILLAGER.get();
                isIllagerSound = true;
            } else if (senderVillager) {
                sound = ModSounds.ALERT_VILLAGER.get();
            }

            if (sound != null) {
                long lastGlobalTime = isIllagerSound ? lastIllagerAlertSoundGlobalTime : lastVillagerAlertSoundGlobalTime;

                // Throttled globally per faction: after an illager alert sound at game time 1000,
                // the next illager sound can play at 1040, whichever mob sends it.
                if (currentTime - lastGlobalTime >= 40) { 
                    level.m_6263_(null, sender.m_20185_(), sender.m_20186_(), sender.m_20189_(), sound, sender.m_5720_(), 2.0f, 1.0f);
                    
                    if (isIllagerSound) lastIllagerAlertSoundGlobalTime = currentTime;
                    else lastVillagerAlertSoundGlobalTime = currentTime;
                }
            }
        }
    }

    /**
     * Moves a panicking mob toward shelter. It does nothing while a path is still being followed
     * and the path cooldown runs, or while the mob is already hiding. A pending selection request
     * is handled alone, followed by the default cooldown. Without a shelter the mob flees at
     * random. With one, it re-checks house safety, stops on arrival (golems after a wait) to hide
     * and close doors, or repaths with a fallback.
     */
    private static void handlePanicFleeing(Mob mob, ServerLevel level, CompoundTag data) {
        if (data.m_128451_("ls_pathCooldown") > 0 && !mob.m_21573_().m_26571_()) return;
        if (data.m_128471_("ls_isHiding")) return;

        // Shelter choice runs once per request, with the stored danger point when one exists. Then
        // the default path cooldown passes before pathing.
        if (data.m_128471_("ShelterSelectionNeeded")) {
            // Danger rules given to shelter selection: an enemy is any non-ally with attack intent
            // toward the mob or any Enemy-type entity, and a feared entity is one hasFearIntent
            // accepts. Both reject null here. The stored danger point, if any, is passed as well.
            BiPredicate<Mob, LivingEntity> isEnemy = (m, e) -> { if (e == null) return false; return !isAlly(m, e) && (hasAttackIntent(m, e) || e instanceof net.minecraft.world.entity.monster.Enemy); };
            BiPredicate<Mob, LivingEntity> fears = (m, e) -> { if (e == null) return false; return hasFearIntent(m, e); };
            ModLogicUtils.selectAndSetFleeTarget(mob, data.m_128441_("ls_dangerX") ? new Vec3(data.m_128459_("ls_dangerX"), data.m_128459_("ls_dangerY"), data.m_128459_("ls_dangerZ")) : null, isEnemy, fears);
            data.m_128379_("ShelterSelectionNeeded", false);
            data.m_128405_("ls_pathCooldown", BrainConfig.PATH_COOLDOWN_DEFAULT.get());
            return;
        }

        String shelterType = data.m_128461_("ShelterType");
        // With no shelter chosen the mob runs from danger or at random and tries again after 40
        // ticks.
        if (shelterType.isEmpty() || "NONE".equals(shelterType)) { fleeRandomly(mob); data.m_128405_("ls_pathCooldown", 40); return; }

        // The shelter position is kept as three integer NBT keys and turned into a vector for the
        // distance and path calls.
        BlockPos shelterPos = new BlockPos(data.m_128451_("ShelterPosX"), data.m_128451_("ShelterPosY"), data.m_128451_("ShelterPosZ"));
        Vec3 shelterVec = Vec3.m_82512_(shelterPos);
        double distanceSq = mob.m_20238_(shelterVec);

        // A house shelter is checked for nearby danger on every pass; if danger is found,
        // selection is requested again and retried after 10 ticks.
        if ("HOUSE".equals(shelterType)) {
            BiPredicate<Mob, LivingEntity> isEnemy = (m, e) -> !isAlly(m, e) && (hasAttackIntent(m, e) || e instanceof net.minecraft.world.entity.monster.Enemy);
            BiPredicate<Mob, LivingEntity> fears = (m, e) -> hasFearIntent(m, e);
            if (ModLogicUtils.isDangerNearbyForShelter(mob, shelterPos, isEnemy, fears)) { data.m_128379_("ShelterSelectionNeeded", true); ModLogicUtils.clearShelterData(data); data.m_128405_("ls_pathCooldown", 10); return; }
        }

        // Arrival radius is 3 blocks for a house and 4 otherwise, compared squared: 9 or 16.
        double threshold = "HOUSE".equals(shelterType) ? 3.0 : 4.0;

        if (distanceSq <= threshold * threshold) {
            mob.m_21573_().m_26573_();
            // Golem shelters add a wait: 0 means not started, so the first arrived call sets 100
            // and each later arrived call counts down by one until the mob hides at 0.
            if ("GOLEM".equals(shelterType)) {
                int wait = data.m_128451_("WaitTimer");
                if (wait == 0) { data.m_128405_("WaitTimer", 100); }
                else { wait--; data.m_128405_("WaitTimer", wait); if (wait <= 0) { data.m_128379_("ls_isHiding", true); ModLogicUtils.closeNearbyDoors(mob); ModLogicUtils.clearShelterData(data); } }
            } else { data.m_128379_("ls_isHiding", true); ModLogicUtils.closeNearbyDoors(mob); ModLogicUtils.clearShelterData(data); }
            return;
        }

        // Repaths when the current path is finished or the cooldown has expired. If the shelter
        // cannot be reached, a PathfinderMob tries a random spot chosen relative to the shelter
        // with ranges 24 and 7; if none exists, selection is requested again. The cooldown resets
        // in every case.
        if (mob.m_21573_().m_26571_() || data.m_128451_("ls_pathCooldown") <= 0) {
            double speed = ModLogicUtils.getFleeSpeed(mob);
            boolean canReach = mob.m_21573_().m_26519_(shelterVec.f_82479_, shelterVec.f_82480_, shelterVec.f_82481_, speed);
            if (!canReach && mob instanceof PathfinderMob pathMob) {
                Vec3 fallback = DefaultRandomPos.m_148412_(pathMob, 24, 7, shelterVec, 1.0);
                if (fallback != null) { mob.m_21573_().m_26519_(fallback.f_82479_, fallback.f_82480_, fallback.f_82481_, speed); } 
                else { data.m_128379_("ShelterSelectionNeeded", true); ModLogicUtils.clearShelterData(data); }
            }
            data.m_128405_("ls_pathCooldown", BrainConfig.PATH_COOLDOWN_DEFAULT.get());
        }
        // Door handling runs on every call that gets past the early returns without arriving.
        ModLogicUtils.handleDoorsDuringFlee(mob);
    }

    /**
     * Panic takes effect only if the state manager accepts PANIC_FLEE. Alert status is read before
     * the change and stored as ls_skipLazyStop, so a mob that was already alert keeps moving
     * during its lazy look. The danger point is overwritten only when a location is given, and the
     * shelter data is cleared so handlePanicFleeing chooses again.
     */
    private static void triggerPanicBehavior(Mob ally, CompoundTag allyData, Vec3 location) {
        boolean wasAlreadyAlert = allyData.m_128451_("AttenuationTicks") > 0;

        if (LogicsenseStateManager.tryTransitionTo(ally, LogicsenseStateManager.BehaviorState.PANIC_FLEE)) {
            int duration = ally.m_217043_().m_216339_(BrainConfig.PANIC_FLEE_DURATION_BASE_MIN.get(), BrainConfig.PANIC_FLEE_DURATION_BASE_MAX.get() + 1) + 100;
            allyData.m_128405_("ls_panicTicks", duration);
            if (location != null) { allyData.m_128347_("ls_dangerX", location.f_82479_); allyData.m_128347_("ls_dangerY", location.f_82480_); allyData.m_128347_("ls_dangerZ", location.f_82481_); }
            allyData.m_128379_("ShelterSelectionNeeded", true);
            ModLogicUtils.clearShelterData(allyData);
            allyData.m_128379_("ls_skipLazyStop", wasAlreadyAlert);
        }
    }

    /**
     * Does nothing while the mob has a target in its line of sight. A lazy mob only has its alert
     * timers refreshed. Otherwise, if CORPSE_CHECK is accepted, it targets the threat and bids for
     * leadership, gets a pursuit point for 320 ticks when a location exists, and restarts its
     * alert timers. ls_skipLazyStop is written even when the change is refused.
     */
    private static void triggerPursuitBehavior(Mob ally, CompoundTag allyData, @javax.annotation.Nullable LivingEntity threat, Vec3 location) {
        if (ally.m_5448_() != null && ally.m_142582_(ally.m_5448_())) return; 

        if (allyData.m_128471_("ls_isLazy")) {
            allyData.m_128405_("AlertTicks", 600);
            allyData.m_128405_("AttenuationTicks", (int)(BrainConfig.ATTENUATION_DURATION.get() * 20)); 
            return;
        }

        boolean wasAlreadyAlert = allyData.m_128451_("AttenuationTicks") > 0;

        if (LogicsenseStateManager.tryTransitionTo(ally, LogicsenseStateManager.BehaviorState.CORPSE_CHECK)) {
            if (threat != null) {
                ally.m_6710_(threat);
                manageLeadership(ally, threat);
            }
            if (location != null) {
                allyData.m_128347_("ls_pursuitX", location.f_82479_); allyData.m_128347_("ls_pursuitY", location.f_82480_); allyData.m_128347_("ls_pursuitZ", location.f_82481_);
                allyData.m_128405_("ls_pursuitTicks", 320); 
            }
            allyData.m_128405_("ls_alertTicks", 400); 
            
            allyData.m_128405_("AlertTicks", 600); 

            allyData.m_128405_("AttenuationTicks", (int)(BrainConfig.ATTENUATION_DURATION.get() * 20));
        }
        allyData.m_128379_("ls_skipLazyStop", wasAlreadyAlert);
    }

    /**
     * Server side only. Damage between allies is cancelled and the victim drops the attacker as
     * its target. A hit of at least the victim's current health (6 damage against 5 health, for
     * example) only marks a silent death, which later stops the unwitnessed corpse alert.
     * Otherwise the victim clears its lazy-look and ignore counters, restarts attenuation and
     * targets the attacker only if its sensing check passes. Both sides then broadcast; each
     * broadcast proceeds only if its sender targets the other.
     */
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.getSource().m_7639_() instanceof LivingEntity attacker) {
            if (event.getEntity() instanceof Mob victim) {
                if (isAlly(victim, attacker)) {
                    event.setCanceled(true);
                    if (victim.m_5448_() == attacker) victim.m_6710_(null);
                    return;
                }
                CompoundTag data = victim.getPersistentData();
                if (event.getAmount() >= victim.m_21223_()) { data.m_128379_("ls_silentDeath", true); return; }

                data.m_128405_("ls_lazyLookTicks", 0);
                data.m_128405_("ls_ignoreTicks", 0);

                data.m_128405_("AttenuationTicks", (int)(BrainConfig.ATTENUATION_DURATION.get() * 20));

                if (victim.m_21574_().m_148306_(attacker)) victim.m_6710_(attacker);
                else victim.m_6710_(null); 

                broadcastAlert(victim, victim.m_9236_(), attacker, attacker.m_20182_(), false);
                if (attacker instanceof Mob attackerMob) broadcastAlert(attackerMob, attackerMob.m_9236_(), victim, victim.m_20182_(), false);
            }
        }
    }

    /**
     * Cancels any target change onto an ally. Otherwise the new attacker and, if the target is a
     * mob, the target both broadcast about each other.
     */
    @SubscribeEvent
    public static void onLivingTarget(LivingChangeTargetEvent event) {
        if (event.getEntity() instanceof Mob attackerMob) {
            if (attackerMob.m_9236_().f_46443_) return;
            LivingEntity target = event.getNewTarget();
            if (target != null) {
                if (isAlly(attackerMob, target)) { event.setCanceled(true); return; }
                broadcastAlert(attackerMob, attackerMob.m_9236_(), target, target.m_20182_(), false);
                if (target instanceof Mob victim) { broadcastAlert(victim, victim.m_9236_(), attackerMob, attackerMob.m_20182_(), false); }
            }
        }
    }

    /**
     * Everything here, including clearing targets on other mobs, is skipped when the corpse and
     * blood system is off. Mobs within 128 blocks that remembered, targeted or have m_21188_ set
     * to the dead entity forget it. A neutral death also clears the shared enemy from its kin.
     * Witnesses react to the killer, an unwitnessed death that was not silent sends a corpse
     * alert, and finally a corpse and blood marker are stored on the ground below.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!BrainConfig.ENABLE_CORPSE_BLOOD_SYSTEM.get()) return;

        LivingEntity deadEntity = event.getEntity();
        Level level = deadEntity.m_9236_();
        if (!level.f_46443_) {
            String deadUuidStr = deadEntity.m_20148_().toString();
            AABB clearBox = deadEntity.m_20191_().m_82400_(128.0);
            List<Mob> nearbyMobs = level.m_45976_(Mob.class, clearBox);
            
            for (Mob m : nearbyMobs) {
                CompoundTag mData = m.getPersistentData();
                if (deadUuidStr.equals(mData.m_128461_("ls_enemyUUID")) || m.m_5448_() == deadEntity || m.m_21188_() == deadEntity) {
                    mData.m_128473_("ls_enemyUUID");
                    mData.m_128473_("ls_enemyLastSight");
                    if (m.m_5448_() == deadEntity) {
                        m.m_6710_(null);
                    }
                    if (m.m_21188_() == deadEntity) {
                        m.m_6703_(null);
                    }
                    if (m instanceof net.minecraft.world.entity.NeutralMob neutralMob) {
                        neutralMob.m_21662_();
                    }
                    // An exception while erasing the two brain memories is ignored so the loop
                    // still reaches the remaining mobs.
                    try {
                        m.m_6274_().m_21936_(MemoryModuleType.f_26372_);
                        m.m_6274_().m_21936_(MemoryModuleType.f_26334_);
                    } catch (Exception ignored) {}
                }
            }
        }

        if (deadEntity instanceof Mob deadMob) {
            CompoundTag data = deadMob.getPersistentData();
            Entity source = event.getSource().m_7639_();
            LivingEntity attacker = source instanceof LivingEntity living ? living : null;
            boolean isNeutral = isNeutralFaction(deadMob);
            boolean silent = data.m_128471_("ls_silentDeath");
            boolean witnessed = false;
            
            // When a neutral mob dies, other listed neutral mobs within 64 blocks that shared its
            // remembered enemy forget that enemy and drop it as their target.
            if (isNeutral && data.m_128441_("ls_enemyUUID")) {
                String enemyUuidStr = data.m_128461_("ls_enemyUUID");
                List<Mob> witnessesList = level.m_6443_(Mob.class, deadMob.m_20191_().m_82400_(64.0), other ->
                    other != deadMob && other.m_6084_() && isNeutralFaction(other));
                for (Mob neutral : witnessesList) {
                    CompoundTag neutralData = neutral.getPersistentData();
                    if (enemyUuidStr.equals(neutralData.m_128461_("ls_enemyUUID"))) {
                        neutralData.m_128473_("ls_enemyUUID"); 
                        neutralData.m_128473_("ls_enemyLastSight");
                        if (neutral.m_5448_() != null && neutral.m_5448_().m_20148_().toString().equals(enemyUuidStr)) {
                            neutral.m_6710_(null);
                        }
                    }
                }
            }

            // A witness cares if it is an ally of the dead mob or, for neutral deaths, of the same
            // type, and reacts if it can see either the body or the killer. Cowards panic away
            // from the killer's position; others target the killer (neutrals also remember it) and
            // pursue. Each witness then broadcasts.
            if (BrainConfig.ENABLE_ALERT_AND_FEAR_SYSTEM.get() && attacker != null && attacker.m_6084_()) {
                double witnessRange = BrainConfig.WITNESS_RANGE.get();
                List<Mob> witnesses = level.m_6443_(Mob.class, deadMob.m_20191_().m_82400_(witnessRange),
                    (Mob w) -> w != deadMob && w.m_6084_() && !w.m_5803_());

                for (Mob witness : witnesses) {
                    boolean cares = isAlly(witness, deadMob) || (isNeutral && witness.m_6095_() == deadMob.m_6095_());
                    if (!cares) continue;
                    if (VisionHandler.canMobSeeTarget(witness, deadMob) || VisionHandler.canMobSeeTarget(witness, attacker)) {
                        witnessed = true;
                        CompoundTag wData = witness.getPersistentData();
                        if (isDefenseless(witness)) { triggerPanicBehavior(witness, wData, attacker.m_20182_()); } 
                        else { witness.m_6710_(attacker); if (isNeutralFaction(witness)) { wData.m_128359_("ls_enemyUUID", attacker.m_20148_().toString()); wData.m_128356_("ls_enemyLastSight", level.m_46467_()); } triggerPursuitBehavior(witness, wData, attacker, attacker.m_20182_()); }
                        broadcastAlert(witness, level, attacker, deadMob.m_20182_(), false);
                    }
                }
            }
            
            // The flag is removed after it was read into silent.
            data.m_128473_("ls_silentDeath");
            
            // Only deaths nobody reacted to alert from the corpse itself. When an attacker is
            // passed, broadcastAlert continues only if the dead mob was still targeting that
            // attacker.
            if (!witnessed && BrainConfig.ENABLE_ALERT_AND_FEAR_SYSTEM.get()) { 
                if (isNeutral && !silent) {
                    broadcastAlert(deadMob, level, null, deadMob.m_20182_(), true);
                } else if (!silent) {
                    broadcastAlert(deadMob, level, attacker, deadMob.m_20182_(), true); 
                }
            }

            // The search starts at the death position and goes down at most 20 blocks; with no
            // ground found, no corpse or blood is recorded. Blood sits one block above the ground.
            BlockPos deathPos = deadMob.m_20183_();
            BlockPos ground = findGroundForBlood(level, deathPos);
            if (ground == null) return;
            BlockPos bloodPos = ground.m_7494_();

            BlockState groundState = level.m_8055_(ground);
            float yOffset = 0f;
            // Ground that is not a full cube lowers the corpse to the top of its collision shape,
            // for example -0.5 on a half-height shape.
            if (!groundState.m_60838_(level, ground)) {
                var shape = groundState.m_60812_(level, ground);
                double topY = shape.m_83281_() ? 0.0 : shape.m_83215_().f_82292_;
                yOffset = (float)(topY - 1.0);
            }

            // Multipliers stack: a lifetime of 6000 ticks on a soft block with multiplier 0.5,
            // where the two weather checks also pass with multiplier 0.5, becomes 1500 ticks.
            int lifetime = BrainConfig.CORPSE_LIFETIME.get();
            if (SOFT_BLOCKS.contains(groundState.m_60734_())) {
                lifetime = (int)(lifetime * BrainConfig.CORPSE_SOFT_BLOCK_MULTIPLIER.get());
            }
            
            if (level.m_46758_(bloodPos) && level.m_45527_(bloodPos)) {
                lifetime = (int)(lifetime * BrainConfig.CORPSE_RAIN_MULTIPLIER.get());
            }

            // The corpse and its blood marker go under the same key, so later removal and moving
            // by position keep the two maps in step.
            Map<BlockPos, CorpseData> dimensionMap = CORPSES_BY_DIMENSION.computeIfAbsent(level.m_46472_(), k -> new ConcurrentHashMap<>());
            dimensionMap.put(bloodPos, new CorpseData(bloodPos, level.m_46467_(), level, deadMob.m_6095_(), deadMob, getCorpseVisual(deadMob), yOffset, lifetime));

            Map<BlockPos, BloodMarker> bloodMap = BLOOD_MARKERS_BY_DIMENSION.computeIfAbsent(level.m_46472_(), k -> new ConcurrentHashMap<>());
            bloodMap.put(bloodPos, new BloodMarker(bloodPos, level.m_46467_(), deadMob.m_6095_(), lifetime));
        }
    }

    /**
     * Per-tick driver for server-side mobs. It clears a dead target, runs the spin phase
     * exclusively when active, keeps neutral enemy memory, applies lazy look, decays fear, ticks
     * panic, counts timers down, ends pursuit, and every 10 ticks runs processBrainEngine. The
     * early return for the spin phase also skips every timer below for that tick.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (mob.m_5803_()) return;
        
        LivingEntity currentTarget = mob.m_5448_();
        if (currentTarget != null && !currentTarget.m_6084_()) {
            mob.m_6710_(null);
        }

        CompoundTag data = mob.getPersistentData();
        final int tick = mob.f_19797_;
        
        if (data.m_128451_("ls_investigatePhase") == 2 && data.m_128451_("ls_investigateTicks") > 0) {
            performInvestigationSpin(mob, data);
            return; 
        }

        // Enemy memory applies only to listed neutral mobs that can fight: the remembered enemy is
        // re-targeted while visible and forgotten when unseen longer than ENEMY_MEMORY_TIMEOUT
        // ticks, or when it is gone or dead.
        if (isNeutralFaction(mob) && !isDefenseless(mob)) {
            String enemyUuidStr = data.m_128461_("ls_enemyUUID");
            long now = mob.m_9236_().m_46467_();

            if (!enemyUuidStr.isEmpty()) {
                java.util.UUID enemyUuid = java.util.UUID.fromString(enemyUuidStr);
                long lastSight = data.m_128454_("ls_enemyLastSight");
                
                if (mob.m_9236_() instanceof ServerLevel serverLevel) {
                    Entity entity = serverLevel.m_8791_(enemyUuid);
                    if (entity != null && entity instanceof LivingEntity enemyEntity && enemyEntity.m_6084_()) {
                        boolean seesEnemy = VisionHandler.canMobSeeTarget(mob, enemyEntity);
                        if (seesEnemy) {
                            data.m_128356_("ls_enemyLastSight", now);
                            if (mob.m_5448_() == null || !mob.m_5448_().m_6084_()) {
                                mob.m_6710_(enemyEntity);
                            }
                        } else {
                            if (now - lastSight > BrainConfig.ENEMY_MEMORY_TIMEOUT.get()) {
                                data.m_128473_("ls_enemyUUID");
                                data.m_128473_("ls_enemyLastSight");
                            }
                        }
                    } else {
                        data.m_128473_("ls_enemyUUID");
                        data.m_128473_("ls_enemyLastSight");
                        // entity may be null here; then the target is cleared only if the mob
                        // already has none.
                        if (mob.m_5448_() == entity) mob.m_6710_(null);
                    }
                }
            } else if (tick % 20 == 0 && mob.m_5448_() == null) {
                List<Mob> allies = mob.m_9236_().m_6443_(
                    Mob.class,
                    mob.m_20191_().m_82400_(24),
                    candidate -> candidate != mob && candidate.m_6084_() && isNeutralFaction(candidate) && candidate.m_5448_() != null
                );
                for (Mob ally : allies) {
                    LivingEntity allyTarget = ally.m_5448_();
                    if (allyTarget != null && allyTarget.m_6084_() &&
                        VisionHandler.canMobSeeTarget(mob, allyTarget) &&
                        VisionHandler.canMobSeeTarget(mob, ally)) {
                        data.m_128359_("ls_enemyUUID", allyTarget.m_20148_().toString());
                        data.m_128356_("ls_enemyLastSight", now);
                        mob.m_6710_(allyTarget);
                        broadcastAlert(mob, mob.m_9236_(), allyTarget, allyTarget.m_20182_(), false);
                        break;
                    }
                }
            }
        }

        // Handle lazy look - but not if on a raid
        int lazyLook = data.m_128451_("ls_lazyLookTicks");
        // Lazy look is skipped while a raid applies to the mob. Navigation is stopped each tick of
        // the look unless ls_skipLazyStop was set because the mob was already alert.
        if (lazyLook > 0 && !isDuringRaid(mob)) {
            mob.m_21563_().m_24950_(data.m_128459_("ls_lookX"), data.m_128459_("ls_lookY"), data.m_128459_("ls_lookZ"), 10.0F, 10.0F);
            if (!data.m_128471_("ls_skipLazyStop")) {
                mob.m_21573_().m_26573_();
            }
        }

        // Fear drops by one every 40 ticks, so the maximum level of 4 set by spreadFear fades in
        // 160 ticks without new spreading.
        if (tick % 40 == 0 && data.m_128441_("ls_fearLevel")) {
            int fear = data.m_128451_("ls_fearLevel");
            if (fear > 0) data.m_128405_("ls_fearLevel", fear - 1);
        }

        // A positive panic timer ticks only for defenseless mobs. When it reaches 0 the mob
        // returns to IDLE, stops hiding, has doors near it handled, and every panic, hiding and
        // shelter key is removed.
        if (BrainConfig.ENABLE_PANIC_AND_SHELTER_SYSTEM.get() && data.m_128441_("ls_panicTicks")) {
            int panic = data.m_128451_("ls_panicTicks");
            if (panic > 0 && isDefenseless(mob)) { 
                handlePanicFleeing(mob, (ServerLevel) mob.m_9236_(), data); 
                data.m_128405_("ls_panicTicks", panic - 1); 
            } else if (panic <= 0) { 
                boolean wasHiding = data.m_128471_("ls_isHiding");
                LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.IDLE);
                if (wasHiding) { 
                    data.m_128379_("ls_isHiding", false); 
                    ModLogicUtils.closeNearbyDoors(mob); 
                    // After ModLogicUtils.closeNearbyDoors, every door in the 5x3x5 box around the
                    // mob is set open.
                    toggleDoors(mob.m_9236_(), mob.m_20183_(), true); 
                }
                data.m_128473_("ls_panicTicks"); data.m_128473_("ls_dangerX"); data.m_128473_("ls_dangerY"); data.m_128473_("ls_dangerZ"); data.m_128473_("ls_hideX"); data.m_128473_("ls_hideY"); data.m_128473_("ls_hideZ"); data.m_128473_("ls_ignoreHomeUntil"); data.m_128473_("ls_ignoreHomeX"); data.m_128473_("ls_ignoreHomeY"); data.m_128473_("ls_ignoreHomeZ"); data.m_128473_("ls_stayWithProtectorTicks"); data.m_128473_("ls_poiScanCooldown");
                ModLogicUtils.clearShelterData(data); 
            }
        }
        
        // decrementTimer leaves absent keys untouched and stops at 0, so these counters never go
        // negative.
        decrementTimer(data, "ls_ignoreTicks");
        decrementTimer(data, "ls_lazyLookTicks");
        decrementTimer(data, "ls_pathCooldown");
        decrementTimer(data, "ls_alertTicks");
        decrementTimer(data, "ls_searchTicks");
        decrementTimer(data, "ls_allyScanCooldown");
        
        // Pursuit ends with a move to IDLE only on the tick its counter goes from positive to 0
        // while the state is still CORPSE_CHECK.
        int oldPursuitTicks = data.m_128451_("ls_pursuitTicks");
        decrementTimer(data, "ls_pursuitTicks");
        if (oldPursuitTicks > 0 && data.m_128451_("ls_pursuitTicks") == 0 && "CORPSE_CHECK".equals(data.m_128461_("ActiveBehavior"))) {
            LogicsenseStateManager.tryTransitionTo(mob, LogicsenseStateManager.BehaviorState.IDLE);
        }

        decrementTimer(data, "ls_poiScanCooldown");
        decrementTimer(data, "ls_suspicionTicks");

        // Staggered by entity id so mobs do not all run the brain engine on the same tick: id 13
        // runs at ticks 3, 13, 23, ...
        if (tick % 10 == Math.abs(mob.m_19879_()) % 10) {
            processBrainEngine(mob, (ServerLevel) mob.m_9236_(), data);
        }
    }

    /**
     * Flees from the live target, or failing that the stored danger point, using
     * DefaultRandomPos.m_148407_ with ranges 16 and 7. Without a result, or for a mob that is not
     * a PathfinderMob, it walks to a random point up to 8 blocks away on x and z at its own
     * height: a random draw of 0.75 moves it +4 on that axis.
     */
    private static void fleeRandomly(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        Vec3 danger = null;
        if (mob.m_5448_() != null && mob.m_5448_().m_6084_()) {
            danger = mob.m_5448_().m_20182_();
        } else if (data.m_128441_("ls_dangerX")) {
            danger = new Vec3(data.m_128459_("ls_dangerX"), data.m_128459_("ls_dangerY"), data.m_128459_("ls_dangerZ"));
        }
        if (danger != null && mob instanceof PathfinderMob pathMob) {
            Vec3 flee = DefaultRandomPos.m_148407_(pathMob, 16, 7, danger);
            if (flee != null) {
                mob.m_21573_().m_26519_(flee.f_82479_, flee.f_82480_, flee.f_82481_, 1.0);
                return;
            }
        }
        Vec3 random = new Vec3(mob.m_20185_() + (mob.m_217043_().m_188500_() - 0.5) * 16, mob.m_20186_(), mob.m_20189_() + (mob.m_217043_().m_188500_() - 0.5) * 16);
        mob.m_21573_().m_26519_(random.f_82479_, random.f_82480_, random.f_82481_, 1.0);
    }

    /**
     * Waits while a lazy look runs unless ls_skipLazyStop is set. A visible living target is
     * chased with PATH_COOLDOWN_PURSUIT between repaths. Otherwise, while pursuit ticks remain,
     * phase 0 walks to the stored point, phase 1 stares at it for 20 calls, and phase 2 hands over
     * to the spin in onLivingTick.
     */
    private static void handlePursuitAndSearch(Mob mob, CompoundTag data) {
        if (data.m_128451_("ls_lazyLookTicks") > 0 && !data.m_128471_("ls_skipLazyStop")) return;
        LivingEntity target = mob.m_5448_();

        int pathCooldown = data.m_128451_("ls_pathCooldown");
        if (pathCooldown > 0) {
            data.m_128405_("ls_pathCooldown", pathCooldown - 1);
        }

        if (target != null && target.m_6084_() && mob.m_142582_(target)) {
            data.m_128405_("ls_investigatePhase", 0);
            if (mob.m_21573_().m_26571_() || pathCooldown <= 0) {
                mob.m_21573_().m_5624_(target, 1.0);
                data.m_128405_("ls_pathCooldown", BrainConfig.PATH_COOLDOWN_PURSUIT.get());
            }
            return;
        }

        int pursuitTicks = data.m_128451_("ls_pursuitTicks");
        if (pursuitTicks > 0) {
            data.m_128405_("ls_pursuitTicks", pursuitTicks - 1);
            
            double pX = data.m_128459_("ls_pursuitX");
            double pY = data.m_128459_("ls_pursuitY");
            double pZ = data.m_128459_("ls_pursuitZ");
            int invPhase = data.m_128451_("ls_investigatePhase");

            if (invPhase == 0) {
                Vec3 targetVec = new Vec3(pX, pY, pZ);
                var losCheck = mob.m_9236_().m_45547_(new ClipContext(
                        mob.m_146892_(), targetVec, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, mob));
                boolean hasLOS = losCheck.m_6662_() == HitResult.Type.MISS;

                // Arrival needs a squared distance of 4.0 or less (2 blocks) and a clear ray, so a
                // point behind a wall keeps the mob pathing.
                boolean arrived = mob.m_20275_(pX, pY, pZ) <= 4.0 && hasLOS;

                if (!arrived) { 
                    if (mob.m_21573_().m_26571_() || pathCooldown <= 0) {
                        boolean canReach = mob.m_21573_().m_26519_(pX, pY, pZ, 1.0);
                        // When the point cannot be reached, a PathfinderMob tries a random spot
                        // chosen relative to it with ranges 24 and 7; if that also fails, the mob
                        // just waits for the next cooldown.
                        if (!canReach && mob instanceof PathfinderMob pathMob) {
                            Vec3 fallback = DefaultRandomPos.m_148412_(pathMob, 24, 7, new Vec3(pX, pY, pZ), 1.0);
                            if (fallback != null) mob.m_21573_().m_26519_(fallback.f_82479_, fallback.f_82480_, fallback.f_82481_, 1.0);
                        }
                        data.m_128405_("ls_pathCooldown", BrainConfig.PATH_COOLDOWN_PURSUIT.get());
                    }
                } 
                else { 
                    // On arrival the point is stored as ignored blood, so checkForBlood will not
                    // choose blood within about 1.41 blocks of it again.
                    data.m_128405_("ls_investigatePhase", 1); 
                    data.m_128405_("ls_investigateTicks", 20); 
                    data.m_128347_("ls_ignoreBloodX", pX); 
                    data.m_128347_("ls_ignoreBloodY", pY); 
                    data.m_128347_("ls_ignoreBloodZ", pZ);
                }
            } 
            else {
                if (invPhase > 0) {
                    int invTicks = data.m_128451_("ls_investigateTicks") - 1;
                    data.m_128405_("ls_investigateTicks", invTicks);

                    mob.m_6710_(null);
                    mob.m_21573_().m_26573_();
                    mob.m_20334_(0, mob.m_20184_().f_82480_, 0);
                    
                    if (invPhase == 1) {
                        double dX = pX - mob.m_20185_();
                        double dZ = pZ - mob.m_20189_();
                        double dY = pY - mob.m_20188_();

                        // Yaw is atan2(dz, dx) in degrees minus 90, so a point straight along +Z
                        // gives atan2(1, 0) = 90 and a yaw of 0. Pitch is negative when the point
                        // is above the eyes: 1 block up at 1 block horizontal gives -45 degrees.
                        float targetYaw = (float)(Math.atan2(dZ, dX) * (180D / Math.PI)) - 90.0F;
                        float targetPitch = (float)-(Math.atan2(dY, Math.sqrt(dX * dX + dZ * dZ)) * (180D / Math.PI));

                        mob.m_146922_(targetYaw);
                        mob.m_5616_(targetYaw);
                        mob.m_5618_(targetYaw);
                        mob.m_146926_(targetPitch);
                        
                        // On the first phase-1 call (the counter goes from 20 to 19) the
                        // previous-rotation fields are set too, so the turn is not interpolated
                        // from the old facing.
                        if (invTicks == 19) {
                            mob.f_19859_ = targetYaw;
                            mob.f_19860_ = targetPitch;
                            mob.f_20884_ = targetYaw;
                            mob.f_20886_ = targetYaw;
                        }

                        // After the stare the spin starts from the facing just reached and runs
                        // 100 ticks in onLivingTick.
                        if (invTicks <= 0) {
                            data.m_128350_("ls_currentSpinYaw", targetYaw);
                            data.m_128405_("ls_investigatePhase", 2);
                            data.m_128405_("ls_investigateTicks", 100);
                        }
                    }
                }
            }
        }
    }

    /**
     * A brush click looks for a corpse at the clicked block, the block above and the neighbour on
     * the clicked face. Each lookup also checks above and below, so corpses within a few blocks of
     * the click are found. The event is cancelled on both sides; only the server removes the
     * corpse and its blood marker, plays the sound and costs the brush 1 durability, with a
     * callback for when it breaks.
     */
    @SubscribeEvent
    public static void onPlayerRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getItemStack().m_41720_() instanceof net.minecraft.world.item.BrushItem) {
            if (BrainConfig.BRUSH_REMOVES_CORPSES.get()) {
                Level level = event.getLevel();
                BlockPos clickedPos = event.getPos();

                CorpseData corpse = getCorpseAt(level, clickedPos);
                if (corpse == null) corpse = getCorpseAt(level, clickedPos.m_7494_());
                if (corpse == null) corpse = getCorpseAt(level, clickedPos.m_121945_(event.getFace()));

                if (corpse != null) {
                    event.setCanceled(true);
                    event.setCancellationResult(net.minecraft.world.InteractionResult.m_19078_(level.f_46443_));

                    if (!level.f_46443_) {
                        Map<BlockPos, CorpseData> visualMap = CORPSES_BY_DIMENSION.get(level.m_46472_());
                        if (visualMap != null) visualMap.remove(corpse.pos);

                        Map<BlockPos, BloodMarker> bloodMap = BLOOD_MARKERS_BY_DIMENSION.get(level.m_46472_());
                        if (bloodMap != null) bloodMap.remove(corpse.pos);

                        level.m_5594_(null, corpse.pos, SoundEvents.f_271452_, SoundSource.PLAYERS, 1.0f, 1.0f);

                        event.getItemStack().m_41622_(1, event.getEntity(), p -> p.m_21190_(event.getHand()));
                    }
                }
            }
        }
    }

    /**
     * Checks the exact position first, then the block above, then the block below, and returns the
     * first corpse found or null.
     */
    public static CorpseData getCorpseAt(Level level, BlockPos pos) {
        Map<BlockPos, CorpseData> dimMap = CORPSES_BY_DIMENSION.get(level.m_46472_());
        if (dimMap != null) {
            if (dimMap.containsKey(pos)) return dimMap.get(pos);
            if (dimMap.containsKey(pos.m_7494_())) return dimMap.get(pos.m_7494_());
            if (dimMap.containsKey(pos.m_7495_())) return dimMap.get(pos.m_7495_());
        }
        return null;
    }

    /**
     * Once per 20 ticks of a server level's time, corpses expire, burn, or follow their ground
     * downward when it changes. A client level only reads the maps.
     */
    @SubscribeEvent
    public static void onLevelTick(net.minecraftforge.event.TickEvent.LevelTickEvent event) {
        // Works only at the end phase on server levels, and only when game time is a multiple of
        // 20.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END || event.level.f_46443_) return;
        Level level = event.level;
        ResourceKey<Level> dimKey = level.m_46472_();

        if (level.m_46467_() % 20 != 0) return;

        long now = level.m_46467_();

        Map<BlockPos, CorpseData> visualMap = CORPSES_BY_DIMENSION.get(dimKey);
        Map<BlockPos, BloodMarker> bloodMap = BLOOD_MARKERS_BY_DIMENSION.get(dimKey);

        // Returns early when the dimension has no corpses; blood markers are aged and moved only
        // through their corpse's entry.
        if (visualMap == null || visualMap.isEmpty()) return;

        List<BlockPos> toRemove = new ArrayList<>();
        Map<BlockPos, CorpseData> toMoveVisual = new HashMap<>();
        Map<BlockPos, BloodMarker> toMoveBlood = new HashMap<>();

        for (Map.Entry<BlockPos, CorpseData> entry : visualMap.entrySet()) {
            BlockPos pos = entry.getKey();
            CorpseData data = entry.getValue();
            
            // Expiry example: a corpse from game time 1000 with lifetime 600 is past its limit
            // after 1600 and is removed at the first check after that, time 1620.
            if (now - data.deathTime > data.lifetime) { toRemove.add(pos); continue; }

            if (BrainConfig.DESTROY_CORPSE_BY_FIRE_AND_LAVA.get()) {
                BlockState stateAt = level.m_8055_(pos);
                BlockState stateBelow = level.m_8055_(pos.m_7495_());
                // With the fire and lava option on, either of these two block types at or under
                // the corpse removes it.
                if (stateAt.m_60734_() == Blocks.f_49991_ || stateAt.m_60734_() == Blocks.f_50083_ ||
                    stateBelow.m_60734_() == Blocks.f_49991_ || stateBelow.m_60734_() == Blocks.f_50083_) {
                    toRemove.add(pos); 
                    continue; 
                }
            }

            // The ground is searched again from the corpse position itself. Unchanged ground
            // returns the same block; a full block placed where the corpse lies returns that
            // position, so the corpse moves up one; ground dug out drops it to the next ground
            // below; no ground within 20 blocks removes it.
            BlockPos newGround = findGroundForBlood(level, pos);
            if (newGround != null) {
                BlockPos newBloodPos = newGround.m_7494_();
                if (!newBloodPos.equals(pos)) {
                    toRemove.add(pos);
                    BlockState groundState = level.m_8055_(newGround);
                    float newYOffset = 0f;
                    if (!groundState.m_60838_(level, newGround)) {
                        var shape = groundState.m_60812_(level, newGround);
                        double topY = shape.m_83281_() ? 0.0 : shape.m_83215_().f_82292_;
                        newYOffset = (float)(topY - 1.0);
                    }
                    
                    CorpseData newCorpseData = new CorpseData(newBloodPos, data.deathTime, data.level, data.entityType, data.originalEntity, data.visual, newYOffset, data.lifetime);
                    toMoveVisual.put(newBloodPos, newCorpseData);

                    if (bloodMap != null && bloodMap.containsKey(pos)) {
                        BloodMarker oldMarker = bloodMap.get(pos);
                        toMoveBlood.put(newBloodPos, new BloodMarker(newBloodPos, oldMarker.creationTime, oldMarker.victimType, oldMarker.lifetime));
                    }
                }
            } else { toRemove.add(pos); }
        }

        // Changes are collected during the loop and applied afterwards so the maps are not changed
        // while being iterated. Removals go first, then the moved entries are written under their
        // new keys.
        for (BlockPos pos : toRemove) {
            visualMap.remove(pos);
            if (bloodMap != null) bloodMap.remove(pos);
        }
        visualMap.putAll(toMoveVisual);
        if (bloodMap != null) bloodMap.putAll(toMoveBlood);
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Breaking a block removes any corpse or blood lying on it (the block above) or recorded
        // at the broken position itself.
        if (event.getLevel().m_5776_()) return;
        Level level = (Level) event.getLevel();
        BlockPos brokenPos = event.getPos();
        BlockPos above = brokenPos.m_7494_();

        Map<BlockPos, CorpseData> visualMap = CORPSES_BY_DIMENSION.get(level.m_46472_());
        if (visualMap != null) {
            visualMap.remove(above);
            visualMap.remove(brokenPos);
        }
        Map<BlockPos, BloodMarker> bloodMap = BLOOD_MARKERS_BY_DIMENSION.get(level.m_46472_());
        if (bloodMap != null) {
            bloodMap.remove(above);
            bloodMap.remove(brokenPos);
        }
    }

    /**
     * Rules are checked in order, so the first match wins: defenseless mobs never attack; wolves
     * attack skeletons; any mob attacks its current target; villager-side mobs attack Enemy types
     * and illagers; illagers attack villager-side mobs and players; Enemy types attack players and
     * villager-side mobs.
     */
    private static boolean hasAttackIntent(Mob ally, LivingEntity threat) {
        if (isDefenseless(ally)) return false;
        if (ally instanceof Wolf && threat instanceof AbstractSkeleton) return true;
        if (ally.m_5448_() == threat) return true;
        if (isVillagerFaction(ally) && (threat instanceof net.minecraft.world.entity.monster.Enemy || isIllagerFaction(threat))) return true;
        if (isIllagerFaction(ally) && (isVillagerFaction(threat) || threat instanceof Player)) return true;
        if (ally instanceof net.minecraft.world.entity.monster.Enemy && (threat instanceof Player || isVillagerFaction(threat))) return true;
        return false;
    }

    /**
     * Defenseless mobs fear everything; skeletons fear wolves; creepers fear cats and ocelots.
     * Animals, and villager-side mobs for which m_6779_(threat) is false, fear Enemy types and
     * illagers.
     */
    private static boolean hasFearIntent(Mob ally, LivingEntity threat) {
        if (isDefenseless(ally)) return true;
        if (ally instanceof AbstractSkeleton && threat instanceof Wolf) return true;
        if (ally instanceof Creeper && (threat instanceof Cat || threat instanceof Ocelot)) return true;
        boolean isPeaceful = (ally instanceof net.minecraft.world.entity.animal.Animal) || (isVillagerFaction(ally) && !ally.m_6779_(threat));
        if (isPeaceful && (threat instanceof net.minecraft.world.entity.monster.Enemy || isIllagerFaction(threat))) return true;
        return false;
    }

    /**
     * Same object, the entity's own allied-to relation, same type, or shared faction all count, so
     * any two mobs of one type are allies and damage between them is cancelled in onLivingDamage.
     */
    private static boolean isAlly(LivingEntity a, LivingEntity b) {
        if (a == null || b == null) return false;
        if (a == b || a.m_7307_(b) || a.m_6095_() == b.m_6095_()) return true;
        if (isVillagerFaction(a) && isVillagerFaction(b)) return true;
        if (isIllagerFaction(a) && isIllagerFaction(b)) return true;
        return false;
    }

    /**
     * Raises fear by 1, up to 4, for every ally within FEAR_SPREAD_RADIUS. isAlly accepts the
     * sender itself, so its own fear is raised as well.
     */
    public static void spreadFear(Mob sender, Level level) {
        if (!BrainConfig.ENABLE_ALERT_AND_FEAR_SYSTEM.get()) return;
        List<Mob> allies = level.m_6443_(Mob.class, sender.m_20191_().m_82400_(BrainConfig.FEAR_SPREAD_RADIUS.get()), 
            e -> isAlly(sender, e));
        for (Mob ally : allies) {
            if (ally.m_5803_()) continue;
            CompoundTag data = ally.getPersistentData();
            int fear = data.m_128451_("ls_fearLevel");
            if (fear < 4) data.m_128405_("ls_fearLevel", fear + 1);
        }
    }

    /**
     * Offsets span 2 blocks each way on x and z and the y loop spans 1 each way, giving 5 x 3 x 5
     * = 75 positions around the mob.
     */
    private static final int[] DOOR_OFFSETS = {-2, -1, 0, 1, 2};

    private static void toggleDoors(Level level, BlockPos pos, boolean open) {
        for (int x : DOOR_OFFSETS) {
            for (int y = -1; y <= 1; y++) {
                for (int z : DOOR_OFFSETS) {
                    BlockPos checkPos = pos.m_7918_(x, y, z);
                    BlockState state = level.m_8055_(checkPos);
                    // Only blocks in the door tag whose open property differs from the wanted
                    // value are written, with flag 3; each door half in range is handled on its
                    // own.
                    if (state.m_204336_(BlockTags.f_13095_) && state.m_61143_(DoorBlock.f_52727_) != open) {
                        level.m_7731_(checkPos, state.m_61124_(DoorBlock.f_52727_, open), 3);
                    }
                }
            }
        }
    }
    
    /**
     * The first fighting mob to pursue a threat becomes its leader, and a repeat call from the
     * leader keeps it. Another mob takes over when the leader cannot be found, is dead, is more
     * than 40 blocks from the threat (1600 is 40 squared), or is a Mob that lacks line of sight to
     * it.
     */
    private static void manageLeadership(Mob mob, LivingEntity threat) {
        if (isDefenseless(mob)) return;

        java.util.UUID threatId = threat.m_20148_();
        java.util.UUID currentLeader = THREAT_LEADERS.get(threatId);

        if (currentLeader == null || currentLeader.equals(mob.m_20148_())) {
            THREAT_LEADERS.put(threatId, mob.m_20148_());
            return;
        }

        Entity leaderEnt = ((ServerLevel)mob.m_9236_()).m_8791_(currentLeader);
        
        if (leaderEnt == null || !leaderEnt.m_6084_() || leaderEnt.m_20280_(threat) > 1600.0 || (leaderEnt instanceof Mob m && !m.m_142582_(threat))) {
            THREAT_LEADERS.put(threatId, mob.m_20148_());
        }
    }

    /**
     * The first alert about a player only records that player and 100 ticks of suspicion, which
     * onLivingTick counts down. A second alert about the same player within those ticks escalates
     * to pursuit; a different player replaces the suspect and restarts the count.
     */
    private static void handleProtectorSuspicion(Mob ally, CompoundTag data, Player suspect, Vec3 location) {
        java.util.UUID suspectId = suspect.m_20148_();
        String suspectUUIDStr = data.m_128461_("ls_suspect");
        int suspicionTicks = data.m_128451_("ls_suspicionTicks");
        
        if (suspicionTicks > 0 && suspectUUIDStr.equals(suspectId.toString())) {
            data.m_128473_("ls_suspect");
            data.m_128473_("ls_suspicionTicks");
            triggerPursuitBehavior(ally, data, suspect, location);
        } else {
            data.m_128359_("ls_suspect", suspectId.toString());
            data.m_128405_("ls_suspicionTicks", 100); 
        }
    }

    /**
     * A raid applies when the mob is a raider for which m_37886_ holds, or when the server level
     * reports a raid at the mob's position.
     */
    private static boolean isDuringRaid(Mob mob) {
        if (mob instanceof net.minecraft.world.entity.raid.Raider raider) {
            if (raider.m_37886_()) return true;
        }
        
        if (mob.m_9236_() instanceof ServerLevel serverLevel) {
            return serverLevel.m_8832_(mob.m_20183_()) != null;
        }
        
        return false;
    }

    /**
     * Keys that are absent are left absent, and values stop at 0.
     */
    private static void decrementTimer(CompoundTag data, String key) {
        if (data.m_128441_(key)) {
            int val = data.m_128451_(key);
            if (val > 0) data.m_128405_(key, val - 1);
        }
    }

    /**
     * Refuses a start position inside a tagged fluid or a tagged block when the config disallows
     * them, and refuses the two excluded block types. It then walks down at most 20 blocks,
     * applying the same refusals at each step. It returns a copy of the first position with no
     * fluid that is not in the block tag and is a full cube, a soft block or a slab. A mob
     * standing on a full block fails at its own position and succeeds one block down; otherwise
     * the result is null.
     */
    @javax.annotation.Nullable
    private static BlockPos findGroundForBlood(Level level, BlockPos deathPos) {
        BlockPos.MutableBlockPos mutable = deathPos.m_122032_();
        BlockState current = level.m_8055_(mutable);

        if (!BrainConfig.ALLOW_CORPSES_IN_FLUID_OR_SNOW.get()) {
            if ((!current.m_60819_().m_76178_() && current.m_60819_().m_205070_(net.minecraft.tags.FluidTags.f_13131_)) || 
                current.m_204336_(BlockTags.f_144279_)) {
                return null;
            }
        }

        if (current.m_60734_() == Blocks.f_49991_ || current.m_60734_() == Blocks.f_50083_) return null;

        for (int i = 0; i < 20; i++) {
            current = level.m_8055_(mutable);
            
            if (!BrainConfig.ALLOW_CORPSES_IN_FLUID_OR_SNOW.get()) {
                if ((!current.m_60819_().m_76178_() && current.m_60819_().m_205070_(net.minecraft.tags.FluidTags.f_13131_)) || 
                    current.m_204336_(BlockTags.f_144279_)) {
                    return null; 
                }
            }

            if (current.m_60734_() == Blocks.f_49991_ || current.m_60734_() == Blocks.f_50083_) return null;
            
            boolean isSoftBlock = SOFT_BLOCKS.contains(current.m_60734_());
            boolean isSlab = SLAB_BLOCKS.contains(current.m_60734_());
            boolean isFullCube = current.m_60838_(level, mutable);

            if (current.m_60819_().m_76178_() && !current.m_204336_(BlockTags.f_144279_) && 
                (isFullCube || isSoftBlock || isSlab)) {
                // A copy is returned because the mutable position keeps changing while searching,
                // and the result becomes a map key.
                return mutable.m_7949_();
            }
            mutable.m_122184_(0, -1, 0);
        }
        return null;
    }

    /**
     * The first matching instanceof wins, so subclasses come before their parents: WitherSkeleton
     * before AbstractSkeleton, ZombifiedPiglin and Drowned before Zombie, MagmaCube before Slime,
     * CaveSpider before Spider, GlowSquid before Squid, and ElderGuardian inside the Guardian
     * test. Skeletal, blaze and golem types also get the debris texture.
     */
    private static CorpseVisual getCorpseVisual(LivingEntity entity) {
        ResourceLocation DEBRIS_TEXTURE = new ResourceLocation("logicsense", "textures/misc/debris_scatter.png");
        if (entity instanceof net.minecraft.world.entity.monster.WitherSkeleton) return new CorpseVisual(0.15f, 0.15f, 0.15f, DEBRIS_TEXTURE); 
        if (entity instanceof AbstractSkeleton || entity instanceof net.minecraft.world.entity.animal.horse.SkeletonHorse) return new CorpseVisual(0.74f, 0.74f, 0.74f, DEBRIS_TEXTURE); 
        if (entity instanceof net.minecraft.world.entity.monster.Blaze) return new CorpseVisual(0.90f, 0.77f, 0.21f, DEBRIS_TEXTURE);
        if (entity instanceof IronGolem) return new CorpseVisual(0.80f, 0.82f, 0.83f, DEBRIS_TEXTURE);
        if (entity instanceof net.minecraft.world.entity.animal.SnowGolem) return new CorpseVisual(1.0f, 1.0f, 1.0f, DEBRIS_TEXTURE);
        if (entity instanceof EnderDragon) return new CorpseVisual(0.80f, 0.00f, 0.98f);
        if (entity instanceof net.minecraft.world.entity.monster.EnderMan || entity instanceof net.minecraft.world.entity.monster.Endermite) return new CorpseVisual(0.80f, 0.00f, 0.98f);
        if (entity instanceof net.minecraft.world.entity.monster.Shulker) return new CorpseVisual(0.55f, 0.40f, 0.55f);
        if (entity instanceof net.minecraft.world.entity.monster.MagmaCube) return new CorpseVisual(1.00f, 0.40f, 0.00f);
        if (entity instanceof net.minecraft.world.entity.monster.Ghast) return new CorpseVisual(0.94f, 0.94f, 0.94f);
        if (entity instanceof net.minecraft.world.entity.monster.Strider) return new CorpseVisual(0.55f, 0.20f, 0.20f);
        if (entity instanceof net.minecraft.world.entity.boss.wither.WitherBoss) return new CorpseVisual(0.12f, 0.12f, 0.15f);
        if (entity instanceof net.minecraft.world.entity.monster.ZombifiedPiglin || entity instanceof net.minecraft.world.entity.monster.Zoglin) return new CorpseVisual(0.44f, 0.59f, 0.35f);
        if (entity instanceof net.minecraft.world.entity.monster.piglin.AbstractPiglin || entity instanceof net.minecraft.world.entity.monster.hoglin.Hoglin) return new CorpseVisual(0.92f, 0.65f, 0.51f);
        if (entity instanceof net.minecraft.world.entity.monster.Drowned) return new CorpseVisual(0.38f, 0.62f, 0.58f);
        if (entity instanceof net.minecraft.world.entity.monster.Zombie) return new CorpseVisual(0.34f, 0.53f, 0.25f);
        if (entity instanceof net.minecraft.world.entity.monster.warden.Warden) return new CorpseVisual(0.02f, 0.35f, 0.38f);
        if (entity instanceof net.minecraft.world.entity.monster.Slime) return new CorpseVisual(0.38f, 0.72f, 0.37f);
        if (entity instanceof Creeper) return new CorpseVisual(0.34f, 0.65f, 0.31f);
        if (entity instanceof net.minecraft.world.entity.monster.CaveSpider) return new CorpseVisual(0.05f, 0.35f, 0.25f);
        if (entity instanceof net.minecraft.world.entity.monster.Spider) return new CorpseVisual(0.20f, 0.17f, 0.15f);
        if (entity instanceof net.minecraft.world.entity.animal.Bee) return new CorpseVisual(0.89f, 0.69f, 0.27f);
        if (entity instanceof net.minecraft.world.entity.monster.Silverfish) return new CorpseVisual(0.49f, 0.55f, 0.56f);
        if (entity instanceof net.minecraft.world.entity.GlowSquid) return new CorpseVisual(0.13f, 0.82f, 0.68f);
        if (entity instanceof net.minecraft.world.entity.animal.Squid) return new CorpseVisual(0.12f, 0.12f, 0.18f);
        if (entity instanceof net.minecraft.world.entity.monster.Guardian) {
            if (entity instanceof net.minecraft.world.entity.monster.ElderGuardian) return new CorpseVisual(0.80f, 0.76f, 0.66f);
            return new CorpseVisual(0.35f, 0.61f, 0.57f);
        }
        if (entity instanceof net.minecraft.world.entity.animal.allay.Allay) return new CorpseVisual(0.00f, 0.87f, 1.00f);
        if (entity instanceof Vex) return new CorpseVisual(0.54f, 0.62f, 0.65f);
        if (entity instanceof net.minecraft.world.entity.monster.Phantom) return new CorpseVisual(0.24f, 0.32f, 0.49f);
        // Any type not listed gets the dark red tint with no texture or item.
        return new CorpseVisual(0.60f, 0.00f, 0.00f);
    }
}
