// Stand-in for Minecraft's Path: the nodes of a straight-line path, its target block and whether it reaches it.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = List.copyOf(nodes); this.target = target; this.reached = reached;
    }

    public int m_77398_() { return nodes.size(); }
    public boolean m_77403_() { return reached; }
    @Nullable public Node m_77395_() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }
    public BlockPos m_77406_() { return target; }
}
