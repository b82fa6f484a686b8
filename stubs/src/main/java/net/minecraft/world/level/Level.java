// Stand-in for Minecraft's Level: a world of block states by position (air elsewhere), entities, time, rain and light,
// with ray clipping, entity queries and recorded sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

/**
 * Unlike the game, state lives in plain maps and lists with no chunks, ticking or client sync, and
 * several lookups below are simplified.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = dimensionKey("overworld");
    public static final ResourceKey<Level> NETHER = dimensionKey("the_nether");
    private static final int MIN_Y = -64, MAX_Y = 320;

    public record PlayedSound(double x, double y, double z, SoundEvent sound, float volume) {}

    public final boolean f_46443_;
    public final RandomSource random = RandomSource.create(0);
    public final List<PlayedSound> playedSounds = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    // Block states by column (x,z) then y; absent = air.
    private final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
    private final Map<BlockPos, Integer> lightSources = new HashMap<>();
    private final TreeMap<Integer, Entity> entities = new TreeMap<>();
    private long gameTime, dayTime;
    private boolean raining;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    private static ResourceKey<Level> dimensionKey(String name) {
        return ResourceKey.create(new ResourceLocation("dimension"), new ResourceLocation(name));
    }

    @Override public boolean m_5776_() { return f_46443_; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    public ResourceKey<Level> dimension() { return m_46472_(); }

    // ---- blocks ----
    private static long column(int x, int z) { return ((long) x << 32) ^ (z & 0xFFFFFFFFL); }

    @Override public BlockState m_8055_(BlockPos pos) {
        TreeMap<Integer, BlockState> col = columns.get(column(pos.m_123341_(), pos.m_123343_()));
        BlockState s = col == null ? null : col.get(pos.m_123342_());
        return s == null ? Blocks.AIR.m_49966_() : s;
    }
    @Override public BlockState getBlockState(BlockPos pos) { return m_8055_(pos); }
    @Override public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    /**
     * The flags argument is ignored; unlike the game, no neighbour or client updates follow a
     * change.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (!m_46805_(pos)) return false;
        BlockState old = m_8055_(pos);
        if (old.equals(state)) return false;
        long key = column(pos.m_123341_(), pos.m_123343_());
        BlockPos p = new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        if (state.m_60795_()) {
            TreeMap<Integer, BlockState> col = columns.get(key);
            if (col != null) { col.remove(p.m_123342_()); if (col.isEmpty()) columns.remove(key); }
        } else {
            columns.computeIfAbsent(key, k -> new TreeMap<>()).put(p.m_123342_(), state);
        }
        int light = state.getLightEmission();
        if (light > 0) lightSources.put(p, light); else lightSources.remove(p);
        return true;
    }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    /**
     * dropItems is ignored; the game drops loot and plays breaking particles and sound here.
     */
    public boolean m_46961_(BlockPos pos, boolean dropItems) {
        BlockState old = m_8055_(pos);
        if (old.m_60795_()) return false;
        return m_7731_(pos, Blocks.AIR.m_49966_(), 3);
    }

    /**
     * Always leaves air here; the game leaves the block's fluid, so a waterlogged block becomes
     * water.
     */
    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        return m_7731_(pos, Blocks.AIR.m_49966_(), 3);
    }

    /**
     * The build range is fixed at y -64 to 319 for every dimension; the game takes it from the
     * dimension type, so the Nether spans 0 to 255.
     */
    public boolean m_46805_(BlockPos pos) { return pos.m_123342_() >= MIN_Y && pos.m_123342_() < MAX_Y; }

    // ---- time, weather, light ----
    public long m_46467_() { return gameTime; }
    public long getGameTime() { return m_46467_(); }
    public void setGameTime(long time) { gameTime = time; }
    public void setDayTime(long time) { dayTime = time; }
    /**
     * Sky light jumps from 15 for the first half of each 24000-tick day to 4; the game dims it
     * gradually with the sun, rain and thunder.
     */
    public int getSkyLight() { return Math.floorMod(dayTime, 24000L) < 12000L ? 15 : 4; }
    public boolean m_46471_() { return raining; }
    public void setRaining(boolean raining) { this.raining = raining; }
    /**
     * The game also needs a biome where it rains, not snows, at that spot.
     */
    public boolean m_46758_(BlockPos pos) { return raining && m_45527_(pos); }

    // Open to the sky: no block above that collides or holds a fluid.
    public boolean m_45527_(BlockPos pos) {
        TreeMap<Integer, BlockState> col = columns.get(column(pos.m_123341_(), pos.m_123343_()));
        if (col == null) return true;
        for (Map.Entry<Integer, BlockState> e : col.tailMap(pos.m_123342_(), false).entrySet()) {
            BlockState s = e.getValue();
            BlockPos at = new BlockPos(pos.m_123341_(), e.getKey(), pos.m_123343_());
            if (!s.m_60812_(this, at).m_83281_() || !s.m_60819_().m_76178_()) return false;
        }
        return true;
    }

    // Block light: each light-emitting block lights its surroundings, one level less per block of distance.
    private int getBlockLight(BlockPos pos) {
        int best = 0;
        for (Map.Entry<BlockPos, Integer> e : lightSources.entrySet()) {
            BlockPos s = e.getKey();
            // Distance is counted through any blocks here, so walls never dim it; in the game
            // opaque blocks stop light.
            int d = Math.abs(s.m_123341_() - pos.m_123341_()) + Math.abs(s.m_123342_() - pos.m_123342_()) + Math.abs(s.m_123343_() - pos.m_123343_());
            best = Math.max(best, e.getValue() - d);
        }
        return best;
    }

    public int m_46803_(BlockPos pos) {
        return Math.max(m_45527_(pos) ? getSkyLight() : 0, getBlockLight(pos));
    }

    // ---- ray clipping: walk the blocks along the segment, nearest first ----
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int ex = (int) Math.floor(to.f_82479_), ey = (int) Math.floor(to.f_82480_), ez = (int) Math.floor(to.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = dx == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dx);
        double tdy = dy == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dy);
        double tdz = dz == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dz);
        double tx = firstCross(from.f_82479_, x, dx, tdx), ty = firstCross(from.f_82480_, y, dy, tdy), tz = firstCross(from.f_82481_, z, dz, tdz);
        int steps = Math.abs(ex - x) + Math.abs(ey - y) + Math.abs(ez - z) + 1;
        for (int i = 0; i <= steps; i++) {
            BlockHitResult hit = clipBlock(ctx, new BlockPos(x, y, z), from, to);
            if (hit != null) return hit;
            if (x == ex && y == ey && z == ez) break;
            if (tx <= ty && tx <= tz) { if (tx > 1) break; x += sx; tx += tdx; }
            else if (ty <= tz) { if (ty > 1) break; y += sy; ty += tdy; }
            else { if (tz > 1) break; z += sz; tz += tdz; }
        }
        return BlockHitResult.miss(to, nearest(from.f_82479_ - to.f_82479_, from.f_82480_ - to.f_82480_, from.f_82481_ - to.f_82481_), BlockPos.m_274446_(to));
    }

    private static double firstCross(double start, int cell, double d, double td) {
        if (d > 0) return (cell + 1 - start) * td;
        if (d < 0) return (start - cell) * td;
        return Double.POSITIVE_INFINITY;
    }

    @Nullable private BlockHitResult clipBlock(ClipContext ctx, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = m_8055_(pos);
        VoxelShape shape = ctx.m_45694_(state, this, pos);
        return shape.m_83281_() ? null : shape.clip(from, to, pos);
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x > 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y > 0 ? Direction.UP : Direction.DOWN;
        return z > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- entities ----
    public boolean m_7967_(Entity entity) {
        if (entity.isRemoved() || entities.get(entity.m_19879_()) == entity) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        if (entities.remove(entity.m_19879_(), entity)) MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    public List<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }

    @Nullable public Entity m_6815_(int id) { return entities.get(id); }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (!type.isInstance(e) || e.isRemoved() || !e.m_20191_().m_82381_(box)) continue;
            T t = type.cast(e);
            if (filter.test(t)) out.add(t);
        }
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) { return m_6443_(type, box, filter); }
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> !e.m_5833_()); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return m_45976_(type, box); }

    // ---- sounds and explosions ----
    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Sounds are only recorded here, dropping the source, pitch and excluded player; the game
        // sends them to nearby players.
        playedSounds.add(new PlayedSound(x, y, z, sound, volume));
    }
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, x, y, z, sound, source, volume, pitch);
    }

    public Explosion explode(double x, double y, double z, float radius) {
        Explosion explosion = new Explosion(this, x, y, z, radius);
        explosion.explode();
        explosion.finalizeExplosion();
        return explosion;
    }
}
