// Stand-in for Minecraft's RandomSource: a seedable random number source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int m_188503_(int bound);
    double m_188500_();
    float nextFloat();
    long nextLong();
    double nextGaussian();

    default int m_216339_(int origin, int boundExclusive) {
        if (origin >= boundExclusive) throw new IllegalArgumentException("bound - origin is non positive");
        return origin + m_188503_(boundExclusive - origin);
    }

    /**
     * Backed by java.util.Random here; Minecraft's create returns its own LegacyRandomSource
     * instead.
     */
    static RandomSource create(long seed) { return new JavaRandom(new Random(seed)); }

    /** The one implementation: java.util.Random underneath. */
    final class JavaRandom implements RandomSource {
        private final Random r;
        JavaRandom(Random r) { this.r = r; }
        @Override public int m_188503_(int bound) { return r.nextInt(bound); }
        @Override public double m_188500_() { return r.nextDouble(); }
        @Override public float nextFloat() { return r.nextFloat(); }
        @Override public long nextLong() { return r.nextLong(); }
        @Override public double nextGaussian() { return r.nextGaussian(); }
    }
}
