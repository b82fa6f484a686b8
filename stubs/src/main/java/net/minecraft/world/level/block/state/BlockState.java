// Stand-in for Minecraft's BlockState: one state of a block (the block's cached instance per property values).
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

    @Override protected BlockState withValues(Map<Property<?>, Comparable<?>> values) { return owner.stateFor(values); }
}
