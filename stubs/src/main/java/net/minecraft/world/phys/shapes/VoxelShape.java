// Stand-in for Minecraft's VoxelShape: a block's collision shape, here empty or one box in block-local coordinates.
package net.minecraft.world.phys.shapes;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class VoxelShape {
    @Nullable private final AABB box;

    VoxelShape(@Nullable AABB box) { this.box = box; }

    public boolean m_83281_() { return box == null; }

    /** Bounding box relative to the block's corner; an empty shape has none. */
    public AABB m_83215_() {
        if (box == null) throw new UnsupportedOperationException("No bounds for empty shape.");
        return box;
    }

    /** The ray against this shape placed at pos; null on a miss. */
    @Nullable public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        return box == null ? null : box.move(pos.getX(), pos.getY(), pos.getZ()).clipHit(from, to, pos);
    }

    @Override public String toString() { return "VoxelShape[" + (box == null ? "empty" : box) + "]"; }
}
