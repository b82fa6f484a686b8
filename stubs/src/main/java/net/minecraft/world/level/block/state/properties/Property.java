// Stand-in for Minecraft's Property: a named block state property with its allowed values.
package net.minecraft.world.level.block.state.properties;

public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) { this.name = name; }

    /** Whether v is one of this property's values. */
    public abstract boolean isValid(Object v);

    @Override public String toString() { return name; }
}
