// Stand-in for Minecraft's LookControl: records where the mob wants to look and turns its head there at the given speeds.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected float yMaxRotSpeed, xMaxRotAngle;
    protected int lookAtCooldown;
    protected double wantedX, wantedY, wantedZ;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24946_(double x, double y, double z) { m_24950_(x, y, z, 10.0F, 40.0F); }
    public void m_24960_(Entity e, float yawSpeed, float pitchSpeed) {
        double y = e instanceof LivingEntity ? e.m_20188_() : (e.m_20191_().f_82289_ + e.m_20191_().f_82292_) / 2.0;
        m_24950_(e.m_20185_(), y, e.m_20189_(), yawSpeed, pitchSpeed);
    }
    public void m_24950_(double x, double y, double z, float yawSpeed, float pitchSpeed) {
        wantedX = x; wantedY = y; wantedZ = z;
        yMaxRotSpeed = yawSpeed; xMaxRotAngle = pitchSpeed;
        lookAtCooldown = 2;
    }

    /**
     * The pitch stays where the last look left it; Minecraft resets it to zero at the start of
     * each tick.
     */
    public void tick() {
        if (lookAtCooldown > 0) {
            lookAtCooldown--;
            double dx = wantedX - mob.m_20185_(), dy = wantedY - mob.m_20188_(), dz = wantedZ - mob.m_20189_();
            double h = Math.sqrt(dx * dx + dz * dz);
            if (h > 1.0E-5 || Math.abs(dy) > 1.0E-5) {
                float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
                float pitch = (float) (-(Math.atan2(dy, h) * 180.0 / Math.PI));
                mob.m_5616_(rotateTowards(mob.f_20885_, yaw, yMaxRotSpeed));
                mob.m_146926_(rotateTowards(mob.getXRot(), pitch, xMaxRotAngle));
            }
        } else {
            mob.m_5616_(rotateTowards(mob.f_20885_, mob.f_20883_, 10.0F));
        }
    }

    protected static float rotateTowards(float from, float to, float maxStep) {
        float d = Mth.m_14177_(to - from);
        return from + Math.max(-maxStep, Math.min(maxStep, d));
    }
}
