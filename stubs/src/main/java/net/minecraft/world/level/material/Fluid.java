// Stand-in for Minecraft's Fluid: a kind of fluid (none, water, lava) with its tags.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.TagKey;

public abstract class Fluid {
    private final String name;
    private final Set<TagKey<Fluid>> tags;
    private final FluidState defaultState;

    protected Fluid(String name, Set<TagKey<Fluid>> tags) {
        this.name = name;
        this.tags = tags;
        this.defaultState = new FluidState(this);
    }

    public FluidState defaultFluidState() { return defaultState; }

    boolean is(TagKey<Fluid> tag) { return tags.contains(tag); }

    @Override public String toString() { return name; }
}
