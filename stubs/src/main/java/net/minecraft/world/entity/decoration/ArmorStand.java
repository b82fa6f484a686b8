// Stand-in for Minecraft's ArmorStand: a living stand; as a marker (NBT "Marker") it has no size and cannot be hit.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private boolean marker;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) { super(type, level); }
    public ArmorStand(Level level, double x, double y, double z) {
        this(EntityType.ARMOR_STAND, level);
        m_6034_(x, y, z);
    }

    @Override public float m_20205_() { return marker ? 0.0F : super.m_20205_(); }
    @Override public float m_20206_() { return marker ? 0.0F : super.m_20206_(); }
    @Override public float m_20192_() { return marker ? 0.0F : super.m_20192_(); }
    @Override public boolean isPickable() { return !marker && super.isPickable(); }
    /**
     * A marker stand here ignores every damage source, while in the game a marker is still removed
     * by out-of-world damage.
     */
    @Override public boolean hurt(DamageSource source, float amount) { return !marker && super.hurt(source, amount); }

    @Override protected void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.m_128379_("Marker", marker); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); marker = tag.m_128471_("Marker"); }
}
