// Stand-in for Minecraft's ClipContext: a ray segment; block shapes stop it (COLLIDER is the one block mode), no fluid does.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    public enum Block { COLLIDER }
    public enum Fluid { NONE }

    private final Vec3 from, to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from; this.to = to;
    }

    Vec3 getFrom() { return from; }
    Vec3 getTo() { return to; }

    // The shape the ray is tested against in this block (the stand-in's blocks have one shape for every mode).
    public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_60812_(level, pos);
    }
}
