// Stand-in for Minecraft's Entity: position, box from the type's size, rotations, motion, ground/water state, pose,
// tags, name, persistent data, ids and removal.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity {
    // Ids count up across all levels, from one counter, which each game start begins anew.
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    /** Host use: a new game start numbers its entities from 1 again. */
    public static void resetIds() { ENTITY_COUNTER.set(0); }

    public int f_19797_;
    public float f_19859_, f_19860_;

    private final EntityType<?> type;
    private final Level level;
    private int id;
    private UUID uuid;
    protected RandomSource random;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = new Vec3(0, 0, 0);
    private AABB bb;
    private boolean onGround, sprinting, invisible, customNameVisible, removed;
    private Pose pose = Pose.STANDING;
    private final Set<String> tags = new HashSet<>();
    @Nullable private Component customName;
    private final CompoundTag persistentData = new CompoundTag();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.id = ENTITY_COUNTER.incrementAndGet();
        // The UUID and this entity's random both come from the level's random, so equal seeds
        // repeat them; Minecraft seeds each entity's random afresh.
        this.uuid = new UUID(level.random.nextLong() & 0xFFFFFFFFFFFF0FFFL | 0x4000L, level.random.nextLong() & 0x3FFFFFFFFFFFFFFFL | 0x8000000000000000L);
        this.random = RandomSource.create(level.random.nextLong());
        m_6034_(0, 0, 0);
    }

    // ---- identity ----
    public EntityType<?> m_6095_() { return type; }
    public EntityType<?> getType() { return m_6095_(); }
    public Level m_9236_() { return level; }
    public Level level() { return m_9236_(); }
    public int m_19879_() { return id; }
    public int getId() { return m_19879_(); }
    public UUID m_20148_() { return uuid; }
    public RandomSource m_217043_() { return random; }
    public RandomSource getRandom() { return m_217043_(); }
    public CompoundTag getPersistentData() { return persistentData; }

    // ---- position and size ----
    public double m_20185_() { return x; }
    public double getX() { return m_20185_(); }
    public double m_20186_() { return y; }
    public double getY() { return m_20186_(); }
    public double m_20189_() { return z; }
    public double getZ() { return m_20189_(); }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 position() { return m_20182_(); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public BlockPos blockPosition() { return m_20183_(); }

    public void m_6034_(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        double w = m_20205_() / 2.0;
        bb = new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w);
    }
    public void setPos(double x, double y, double z) { m_6034_(x, y, z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot); m_146926_(xRot);
        f_19859_ = this.yRot; f_19860_ = this.xRot;
        m_5616_(this.yRot); m_5618_(this.yRot);
    }

    public AABB m_20191_() { return bb; }
    public AABB getBoundingBox() { return m_20191_(); }
    public float m_20205_() { return type.getWidth(); }
    public float m_20206_() { return type.getHeight(); }
    /**
     * Eye height and box come from the type in every pose; Minecraft changes them with pose, as
     * for a crouching player.
     */
    public float m_20192_() { return type.getEyeHeight(); }
    public double m_20188_() { return y + m_20192_(); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public Vec3 getEyePosition() { return m_146892_(); }
    /**
     * Ignores partialTicks; Minecraft interpolates from the previous position.
     */
    public Vec3 m_20299_(float partialTicks) { return m_146892_(); }

    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20238_(Vec3 p) { return m_20275_(p.f_82479_, p.f_82480_, p.f_82481_); }
    public double distanceToSqr(Vec3 p) { return m_20238_(p); }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }

    // ---- rotation ----
    public float m_146908_() { return yRot; }
    public void m_146922_(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void m_146926_(float xRot) { if (Float.isFinite(xRot)) this.xRot = xRot; }
    public void m_5616_(float headYaw) {} // only living entities have a head
    public void m_5618_(float bodyYaw) {} // only living entities have a body rotation
    protected float getViewYRot() { return yRot; }
    /**
     * Ignores partialTicks, using current rotations where Minecraft interpolates.
     */
    public Vec3 m_20252_(float partialTicks) { return Vec3.m_82498_(xRot, getViewYRot()); }
    public Vec3 getViewVector(float partialTicks) { return m_20252_(partialTicks); }
    public Vec3 m_20154_() { return m_20252_(1.0F); }

    // ---- motion and surroundings ----
    public Vec3 m_20184_() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void m_20334_(double mx, double my, double mz) { setDeltaMovement(new Vec3(mx, my, mz)); }
    public boolean m_20096_() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    /**
     * This and the eye check look the fluid up on every call; Minecraft returns states refreshed
     * once per tick.
     */
    public boolean m_20069_() { return level.m_6425_(m_20183_()).m_205070_(FluidTags.f_13131_); }
    public boolean m_204029_(TagKey<Fluid> fluid) { return level.m_6425_(BlockPos.m_274561_(x, m_20188_(), z)).m_205070_(fluid); }

    // Standing on a block: something collides just under the feet and reaches up to them.
    protected boolean computeOnGround() {
        // Minecraft sets onGround from movement collisions; here tick probes one block: at y 64.0
        // the probe hits block 63, and a full cube there counts (64 >= 63.95, 63 <= 64).
        BlockPos below = BlockPos.m_274561_(x, y - 0.05, z);
        BlockState s = level.m_8055_(below);
        VoxelShape shape = s.m_60812_(level, below);
        return !shape.m_83281_() && below.m_123342_() + shape.m_83215_().f_82292_ >= y - 0.05 && below.m_123342_() + shape.m_83215_().f_82289_ <= y;
    }

    // ---- state flags ----
    public Pose m_20089_() { return pose; }
    public void m_20124_(Pose pose) { this.pose = pose; }
    public boolean m_6047_() { return pose == Pose.CROUCHING; }
    public void setShiftKeyDown(boolean down) { m_20124_(down ? Pose.CROUCHING : Pose.STANDING); }
    public boolean m_20142_() { return sprinting; }
    public boolean isSprinting() { return m_20142_(); }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean m_5833_() { return false; } // players in spectator mode override this
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    @Nullable public Component getCustomName() { return customName; }
    public void m_6593_(@Nullable Component name) { customName = name; }
    public void m_20340_(boolean visible) { customNameVisible = visible; }
    public Set<String> m_19880_() { return tags; }
    public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }

    public boolean m_7307_(Entity other) { return false; } // the stand-in has no (scoreboard) teams, so no allies

    public boolean hurt(DamageSource source, float amount) { return false; }
    public boolean isPickable() { return false; }

    // ---- life ----
    public boolean isRemoved() { return removed; }
    public boolean m_6084_() { return !removed; }
    public boolean isAlive() { return m_6084_(); }
    public void m_146870_() {
        if (removed) return;
        removed = true;
        level.removeEntity(this);
    }

    /**
     * Fire, fluids and portals, handled in Minecraft's baseTick, are skipped here.
     */
    protected void baseTick() {
        f_19797_++;
        f_19859_ = yRot; f_19860_ = xRot;
    }
    public void tick() {
        baseTick();
        onGround = computeOnGround();
    }

    // ---- saving ----
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128347_("PosX", x); tag.m_128347_("PosY", y); tag.m_128347_("PosZ", z);
        tag.m_128347_("MotionX", deltaMovement.f_82479_); tag.m_128347_("MotionY", deltaMovement.f_82480_); tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("Yaw", yRot); tag.m_128350_("Pitch", xRot);
        tag.m_128379_("OnGround", onGround);
        tag.m_128362_("UUID", uuid);
        tag.m_128379_("Invisible", invisible);
        tag.m_128379_("CustomNameVisible", customNameVisible);
        tag.m_128359_("Tags", String.join(",", tags));
        addAdditionalSaveData(tag);
        return tag;
    }
    public void m_20258_(CompoundTag tag) {
        deltaMovement = new Vec3(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        yRot = tag.m_128457_("Yaw"); xRot = tag.m_128457_("Pitch");
        f_19859_ = yRot; f_19860_ = xRot;
        onGround = tag.m_128471_("OnGround");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        invisible = tag.m_128471_("Invisible");
        customNameVisible = tag.m_128471_("CustomNameVisible");
        tags.clear();
        for (String t : tag.m_128461_("Tags").split(",")) if (!t.isEmpty()) tags.add(t);
        readAdditionalSaveData(tag);
        m_6034_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"));
    }
    protected void addAdditionalSaveData(CompoundTag tag) {}
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", " + String.format("%.2f, %.2f, %.2f", x, y, z) + "]";
    }
}
