// Stand-in for Minecraft's Node: one block position of a path.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Node {
    public final int x, y, z;
    public Node(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
    public BlockPos m_77288_() { return new BlockPos(x, y, z); }
}
