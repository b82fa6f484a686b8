// Stand-in for Minecraft's NeutralMob: a mob that turns angry at one enemy (kept by UUID) and can forget it.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;

public interface NeutralMob {
    @Nullable UUID getPersistentAngerTarget();
    void setPersistentAngerTarget(@Nullable UUID target);
    // Mob members the default methods need (Mob already has them).
    void m_6710_(@Nullable LivingEntity target);
    void m_6703_(@Nullable LivingEntity attacker);

    default boolean m_21674_(LivingEntity entity) {
        UUID angry = getPersistentAngerTarget();
        return angry != null && entity != null && angry.equals(entity.m_20148_());
    }

    default void m_21662_() {
        setPersistentAngerTarget(null);
        m_6703_(null);
        m_6710_(null);
    }
}
