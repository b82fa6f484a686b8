// Stand-in for Minecraft's BlockBehaviour: base of Block; its BlockStateBase answers the per-state questions from the block.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

        private BlockState self() { return (BlockState) this; }

        public boolean m_60713_(Block b) { return owner == b; }
        public boolean m_204336_(TagKey<Block> tag) { return owner.hasTag(tag); }
        public boolean is(TagKey<Block> tag) { return m_204336_(tag); }
        public Block m_60734_() { return owner; }
        public Block getBlock() { return m_60734_(); }
        public boolean m_60795_() { return owner.isAirBlock(); }
        public boolean isAir() { return m_60795_(); }

        /** Opaque full cube. */
        public boolean m_60804_(BlockGetter level, BlockPos pos) { return owner.isOpaque() && m_60838_(level, pos); }
        public boolean isSolidRender(BlockGetter level, BlockPos pos) { return m_60804_(level, pos); }
        public boolean m_60838_(BlockGetter level, BlockPos pos) { return Block.isFullCube(m_60812_(level, pos)); }
        /**
         * Level and pos are ignored, so the shape depends on the state alone; Minecraft passes
         * them to the block.
         */
        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return owner.getCollisionShape(self()); }
        public FluidState m_60819_() { return owner.getFluid().defaultFluidState(); }
        public boolean m_155947_() { return owner instanceof EntityBlock; }
        public int getLightEmission() { return owner.getLightEmission(self()); }
    }
}
