// Stand-in for Minecraft's FluidTags: the fluid tags the mod tests (members are set by each Fluid).
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> f_13131_ = TagKey.create(new ResourceLocation("fluid"), new ResourceLocation("water"));

    private FluidTags() {}
}
