// Stand-in for Minecraft's ClipContext: a ray segment plus which block shapes and fluids stop it.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }
    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }

    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;
    @Nullable private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.entity = entity;
    }

    Vec3 getFrom() { return from; }
    Vec3 getTo() { return to; }

    // The shape the ray is tested against in this block (the stand-in's blocks have one shape for every mode).
    public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_60812_(level, pos);
    }

    boolean canPick(FluidState state) {
        if (state.m_76178_()) return false;
        return switch (fluid) {
            case NONE -> false;
            case WATER -> state.m_205070_(FluidTags.f_13131_);
            default -> true;
        };
    }
}
