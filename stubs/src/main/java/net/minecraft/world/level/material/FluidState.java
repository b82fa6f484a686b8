// Stand-in for Minecraft's FluidState: the fluid a block holds.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) { this.type = type; }

    public boolean m_76178_() { return type == Fluids.EMPTY; }
    public boolean m_205070_(TagKey<Fluid> tag) { return type.is(tag); }

    @Override public String toString() { return "FluidState[" + type + "]"; }
}
