// Stand-in for Minecraft's GlobalPos: a block position in a given dimension.
package net.minecraft.core;

import java.util.Objects;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Lacks the game's CODEC, so such positions cannot be encoded or decoded here.
 */
public final class GlobalPos {
    private final ResourceKey<Level> dimension;
    private final BlockPos pos;

    private GlobalPos(ResourceKey<Level> dimension, BlockPos pos) { this.dimension = dimension; this.pos = pos; }

    public static GlobalPos m_122643_(ResourceKey<Level> dimension, BlockPos pos) { return new GlobalPos(dimension, pos); }
    public static GlobalPos of(ResourceKey<Level> dimension, BlockPos pos) { return m_122643_(dimension, pos); }

    public ResourceKey<Level> m_122640_() { return dimension; }
    public ResourceKey<Level> dimension() { return m_122640_(); }
    public BlockPos m_122646_() { return pos; }
    public BlockPos pos() { return m_122646_(); }

    @Override public boolean equals(Object o) {
        return o instanceof GlobalPos g && g.dimension == dimension && g.pos.equals(pos);
    }
    @Override public int hashCode() { return Objects.hash(dimension, pos); }
    @Override public String toString() { return dimension + " " + pos; }
}
