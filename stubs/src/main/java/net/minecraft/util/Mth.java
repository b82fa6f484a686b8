// Stand-in for Minecraft's Mth: the maths helper the mod calls.
package net.minecraft.util;

public final class Mth {
    /** Wraps an angle into [-180, 180). */
    public static float m_14177_(float deg) {
        float d = deg % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    private Mth() {}
}
