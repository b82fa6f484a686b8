// Stand-in for Minecraft's Fluids: no fluid, water and lava.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.FluidTags;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid("minecraft:empty", Set.of()) {};
    public static final Fluid WATER = new Fluid("minecraft:water", Set.of(FluidTags.f_13131_)) {};
    public static final Fluid LAVA = new Fluid("minecraft:lava", Set.of()) {};

    private Fluids() {}
}
