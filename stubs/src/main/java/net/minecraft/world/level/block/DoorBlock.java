// Stand-in for Minecraft's DoorBlock: a one-block door with an OPEN property; open doors do not collide.
package net.minecraft.world.level.block;

import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DoorBlock extends Block {
    public static final BooleanProperty f_52727_ = BooleanProperty.create("open");
    public static final BooleanProperty OPEN = f_52727_;
    private final boolean openableByHand;

    /** openableByHand is false for iron doors. */
    public DoorBlock(boolean openableByHand) {
        this.openableByHand = openableByHand;
        seeThrough();
    }

    @Override protected void defineState(Map<Property<?>, Comparable<?>> defaults) { defaults.put(OPEN, false); }

    /**
     * An open door collides with nothing here; in Minecraft it still collides as a thin panel.
     */
    @Override public VoxelShape getCollisionShape(BlockState state) {
        return state.m_61143_(OPEN) ? Shapes.m_83040_() : super.getCollisionShape(state);
    }

    public void m_153165_(@Nullable Entity who, Level level, BlockState state, BlockPos pos, boolean open) {
        // Only sets the block; Minecraft also plays a sound and emits a game event.
        if (state.m_60713_(this) && state.m_61143_(OPEN) != open) level.setBlockAndUpdate(pos, state.m_61124_(OPEN, open));
    }
    public void setOpen(@Nullable Entity who, Level level, BlockState state, BlockPos pos, boolean open) {
        m_153165_(who, level, state, pos, open);
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!openableByHand) return InteractionResult.PASS;
        level.setBlockAndUpdate(pos, state.m_61124_(OPEN, !state.m_61143_(OPEN)));
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
