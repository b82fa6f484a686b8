// Stand-in for Minecraft's DamageSource: who dealt damage, directly and ultimately.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    @Nullable private final Entity directEntity, causingEntity;

    /**
     * Carries no damage type; Minecraft's constructor also takes one.
     */
    public DamageSource(@Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    @Nullable public Entity m_7639_() { return causingEntity; }
    @Nullable public Entity m_7640_() { return directEntity; }

    @Override public String toString() { return "DamageSource[" + directEntity + " by " + causingEntity + "]"; }
}
