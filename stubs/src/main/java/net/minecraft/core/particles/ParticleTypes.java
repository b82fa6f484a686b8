// Stand-in for Minecraft's ParticleTypes: the particle kinds the mod spawns.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final SimpleParticleType f_123792_ = new SimpleParticleType(new ResourceLocation("angry_villager"));
    public static final SimpleParticleType f_123777_ = new SimpleParticleType(new ResourceLocation("campfire_cosy_smoke"));

    private ParticleTypes() {}
}
