// Stand-in for Forge's FMLLoader: the physical side the host started (client or dedicated server).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLLoader {
    private static volatile Dist dist = Dist.DEDICATED_SERVER;

    public static Dist getDist() { return dist; }

    /** Host side: set when the host starts as a client or a server. */
    public static void setDist(Dist d) { dist = d; }
}
