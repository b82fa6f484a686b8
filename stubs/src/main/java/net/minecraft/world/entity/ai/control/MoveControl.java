// Stand-in for Minecraft's MoveControl: records the wanted position and each tick walks the mob toward it by
// speed x its MOVEMENT_SPEED, facing its way, on the ground as its navigation finds it (the wanted height is not used).
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedZ, speedModifier;
    protected boolean hasWanted;

    public MoveControl(Mob mob) { this.mob = mob; }

    public void m_6849_(double x, double y, double z, double speed) {
        wantedX = x; wantedZ = z; speedModifier = speed;
        hasWanted = true;
    }

    public void tick() {
        if (!hasWanted) { mob.m_20334_(0, 0, 0); return; }
        hasWanted = false;
        AttributeInstance speedAttr = mob.m_21051_(Attributes.f_22279_);
        double step = speedModifier * (speedAttr == null ? 0.0 : speedAttr.m_22135_());
        double dx = wantedX - mob.m_20185_(), dz = wantedZ - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (step <= 0 || dist < 1.0E-4) { mob.m_20334_(0, 0, 0); return; }
        double f = Math.min(1.0, step / dist);
        double y = mob.m_21573_().standingY(mob.m_20185_() + dx * f, mob.m_20189_() + dz * f, mob.m_20186_());
        if (Double.isNaN(y)) { mob.m_20334_(0, 0, 0); return; }
        mob.m_20334_(dx * f, y - mob.m_20186_(), dz * f);
        mob.m_6034_(mob.m_20185_() + dx * f, y, mob.m_20189_() + dz * f);
        float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
        float turned = mob.m_146908_() + Math.max(-90.0F, Math.min(90.0F, Mth.m_14177_(yaw - mob.m_146908_())));
        mob.m_146922_(turned);
        mob.m_5618_(turned);
    }
}
