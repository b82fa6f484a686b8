// Stand-in for Minecraft's BlockPos: an immutable block position with neighbour, offset, packing and box iteration.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(getX() + dx, getY() + dy, getZ() + dz); }
    public BlockPos offset(int dx, int dy, int dz) { return m_7918_(dx, dy, dz); }
    public BlockPos m_7494_() { return m_7918_(0, 1, 0); }
    public BlockPos above() { return m_7494_(); }
    public BlockPos m_7495_() { return m_7918_(0, -1, 0); }
    public BlockPos m_6630_(int n) { return m_7918_(0, n, 0); }
    public BlockPos m_122012_() { return m_7918_(0, 0, -1); }
    public BlockPos north() { return m_122012_(); }
    public BlockPos m_122019_() { return m_7918_(0, 0, 1); }
    public BlockPos south() { return m_122019_(); }
    public BlockPos m_122029_() { return m_7918_(1, 0, 0); }
    public BlockPos east() { return m_122029_(); }
    public BlockPos m_122024_() { return m_7918_(-1, 0, 0); }
    public BlockPos west() { return m_122024_(); }
    public BlockPos m_122013_(int n) { return m_7918_(0, 0, -n); }
    public BlockPos m_122020_(int n) { return m_7918_(0, 0, n); }
    public BlockPos m_122030_(int n) { return m_7918_(n, 0, 0); }
    public BlockPos m_122025_(int n) { return m_7918_(-n, 0, 0); }
    public BlockPos m_121945_(Direction d) { return m_7918_(d.getStepX(), d.getStepY(), d.getStepZ()); }

    public BlockPos m_7949_() { return getClass() == BlockPos.class ? this : new BlockPos(getX(), getY(), getZ()); }
    public MutableBlockPos m_122032_() { return new MutableBlockPos(getX(), getY(), getZ()); }

    /** Packs x and z into 26 bits each and y into 12 bits. */
    public long m_123344_() {
        return ((long) getX() & 0x3FFFFFFL) << 38 | ((long) getZ() & 0x3FFFFFFL) << 12 | ((long) getY() & 0xFFFL);
    }
    public long asLong() { return m_123344_(); }

    /**
     * This stub returns a list of separate immutable positions; the game's version yields one
     * reused MutableBlockPos, so callers there must call immutable() to keep a position.
     */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        int x0 = Math.min(a.getX(), b.getX()), y0 = Math.min(a.getY(), b.getY()), z0 = Math.min(a.getZ(), b.getZ());
        int x1 = Math.max(a.getX(), b.getX()), y1 = Math.max(a.getY(), b.getY()), z1 = Math.max(a.getZ(), b.getZ());
        List<BlockPos> out = new ArrayList<>();
        for (int y = y0; y <= y1; y++)
            for (int z = z0; z <= z1; z++)
                for (int x = x0; x <= x1; x++) out.add(new BlockPos(x, y, z));
        return out;
    }
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) { return m_121940_(a, b); }

    public static BlockPos m_274446_(Position p) { return m_274561_(p.m_7096_(), p.m_7098_(), p.m_7094_()); }
    public static BlockPos containing(Position p) { return m_274446_(p); }
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
    public static BlockPos containing(double x, double y, double z) { return m_274561_(x, y, z); }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos(double x, double y, double z) {
            super((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        }
        public MutableBlockPos m_122169_(double x, double y, double z) {
            setCoords((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
            return this;
        }
        public MutableBlockPos m_122184_(int dx, int dy, int dz) {
            setCoords(getX() + dx, getY() + dy, getZ() + dz);
            return this;
        }
    }
}
