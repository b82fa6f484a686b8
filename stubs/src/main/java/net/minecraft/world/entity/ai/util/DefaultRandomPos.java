// Stand-in for Minecraft's DefaultRandomPos: a random standable spot within the ranges, away from or toward a point.
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    private static final int TRIES = 10;

    @Nullable public static Vec3 m_148407_(PathfinderMob mob, int horizontalRange, int verticalRange, Vec3 awayFrom) {
        return find(mob, horizontalRange, verticalRange, mob.m_20182_().m_82546_(awayFrom), Math.PI / 2);
    }
    @Nullable public static Vec3 getPosAway(PathfinderMob mob, int horizontalRange, int verticalRange, Vec3 awayFrom) {
        return m_148407_(mob, horizontalRange, verticalRange, awayFrom);
    }

    @Nullable public static Vec3 m_148412_(PathfinderMob mob, int horizontalRange, int verticalRange, Vec3 towards, double maxAngle) {
        return find(mob, horizontalRange, verticalRange, towards.m_82546_(mob.m_20182_()), maxAngle);
    }

    /**
     * Returns the first spot that passes the standable check, while the game tries up to ten
     * candidates, scores each by the mob's walk-target value and returns the highest-scoring one.
     */
    @Nullable private static Vec3 find(PathfinderMob mob, int h, int v, Vec3 dir, double maxAngle) {
        RandomSource random = mob.m_217043_();
        boolean anyWay = dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_ < 1.0E-6;
        double base = Math.atan2(dir.f_82481_, dir.f_82479_);
        BlockPos origin = mob.m_20183_();
        for (int i = 0; i < TRIES; i++) {
            double angle = anyWay ? random.m_188500_() * Math.PI * 2 : base + (random.m_188500_() * 2 - 1) * maxAngle;
            double r = h <= 1 ? h : 1 + random.m_188500_() * (h - 1);
            int dx = (int) Math.round(Math.cos(angle) * r), dz = (int) Math.round(Math.sin(angle) * r);
            int dy = v <= 0 ? 0 : random.m_188503_(2 * v + 1) - v;
            // From the random height, search the column outward for a spot to stand on.
            for (int k = 0; k <= 2 * v; k++) {
                int y = dy + ((k % 2 == 0) ? k / 2 : -(k + 1) / 2);
                if (y < -v || y > v) continue;
                BlockPos p = origin.m_7918_(dx, y, dz);
                if (standable(mob.m_9236_(), p)) return Vec3.m_82539_(p);
            }
        }
        return null;
    }

    private static boolean standable(Level level, BlockPos p) {
        return free(level, p) && free(level, p.m_7494_()) && level.m_6425_(p).m_76178_()
            && !level.m_8055_(p.m_7495_()).m_60812_(level, p.m_7495_()).m_83281_();
    }

    private static boolean free(Level level, BlockPos p) { return level.m_8055_(p).m_60812_(level, p).m_83281_(); }
}
