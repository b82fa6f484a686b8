// Stand-in for Minecraft's Projectile: an owned entity that flies by its motion (gravity and drag), clips blocks and
// entity boxes, posts Forge's ProjectileImpactEvent on a hit, then sticks in the block or hurts the entity.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

/**
 * Unlike the game, whose base class leaves flight, sticking and damage to the arrow and throwable
 * subclasses, this one does all three for every projectile.
 */
public abstract class Projectile extends Entity {
    @Nullable private Entity owner;
    private boolean inGround;
    @Nullable private BlockPos stuckIn;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    @Nullable public Entity m_19749_() { return owner != null && !owner.isRemoved() ? owner : null; }
    public void setOwner(@Nullable Entity owner) { this.owner = owner; }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).m_82541_();
        double spread = 0.0075 * inaccuracy;
        Vec3 motion = dir.m_82520_(random.nextGaussian() * spread, random.nextGaussian() * spread, random.nextGaussian() * spread).m_82490_(velocity);
        setDeltaMovement(motion);
        faceMotion(motion);
        f_19859_ = m_146908_(); f_19860_ = getXRot();
    }

    private void faceMotion(Vec3 m) {
        double h = Math.sqrt(m.f_82479_ * m.f_82479_ + m.f_82481_ * m.f_82481_);
        m_146922_((float) (Math.atan2(-m.f_82479_, m.f_82481_) * 180.0 / Math.PI));
        m_146926_((float) (-Math.atan2(m.f_82480_, h) * 180.0 / Math.PI));
    }

    @Override public void tick() {
        baseTick();
        if (inGround) {
            if (m_9236_().m_8055_(stuckIn).m_60812_(m_9236_(), stuckIn).m_83281_()) { inGround = false; setOnGround(false); }
            else return;
        }
        Vec3 from = m_20182_(), motion = m_20184_(), to = from.m_82549_(motion);
        HitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        EntityHitResult entityHit = findHitEntity(from, to);
        if (entityHit != null) hit = entityHit;
        if (hit.m_6662_() != HitResult.Type.MISS) {
            boolean cancelled = MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit));
            if (!cancelled && !isRemoved()) {
                if (hit instanceof BlockHitResult blockHit) onHitBlock(blockHit); else onHitEntity((EntityHitResult) hit);
            }
            if (isRemoved() || inGround) return;
        }
        m_6034_(from.f_82479_ + motion.f_82479_, from.f_82480_ + motion.f_82480_, from.f_82481_ + motion.f_82481_);
        Vec3 next = motion.m_82490_(0.99).m_82520_(0, -0.05, 0);
        setDeltaMovement(next);
        faceMotion(next);
    }

    // The nearest hittable entity whose box (grown by 0.3) the segment crosses; the owner is skipped for the first ticks.
    @Nullable protected EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        AABB sweep = new AABB(from, to).m_82400_(1.0);
        EntityHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity e : m_9236_().m_6443_(Entity.class, sweep, e -> e != this && canHit(e))) {
            Optional<Vec3> at = e.m_20191_().m_82400_(0.3).clip(from, to);
            if (at.isEmpty()) continue;
            double d = at.get().m_82557_(from);
            if (d < bestDist) { bestDist = d; best = new EntityHitResult(e, at.get()); }
        }
        return best;
    }

    protected boolean canHit(Entity e) {
        // The owner is spared for a fixed five ticks here; the game instead spares it until the
        // projectile has left the owner's box.
        if (e == owner && f_19797_ < 5) return false;
        return e.isPickable();
    }

    protected void onHitBlock(BlockHitResult hit) {
        Vec3 at = hit.m_82450_();
        m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        m_20334_(0, 0, 0);
        inGround = true;
        stuckIn = hit.m_82425_();
        setOnGround(true);
    }

    protected void onHitEntity(EntityHitResult hit) {
        // Damage is twice the speed, unrounded; the game's arrows round it up and add a random
        // bonus on critical shots.
        float damage = (float) (2.0 * Math.sqrt(m_20184_().m_82556_()));
        hit.getEntity().hurt(new DamageSource(this, m_19749_()), damage);
        m_146870_();
    }
}
