// Stand-in for Minecraft's Explosion: collects the blocks within its radius, posts Forge's Detonate event, then clears them.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

/**
 * Blocks are picked by a plain sphere test here; the game casts rays that weaken against blast
 * resistance, and also hurts and pushes entities and drops items.
 */
public class Explosion {
    private final float radius; // the first declared float field: the mod reads the radius from it by reflection
    private final Level level;
    private final double x, y, z;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, double x, double y, double z, float radius) {
        this.level = level; this.x = x; this.y = y; this.z = z; this.radius = radius;
    }

    public Vec3 getPosition() { return new Vec3(x, y, z); }
    public List<BlockPos> getToBlow() { return toBlow; }

    public void explode() {
        toBlow.clear();
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.m_274561_(x, y, z);
        for (BlockPos p : BlockPos.m_121940_(c.m_7918_(-r, -r, -r), c.m_7918_(r, r, r))) {
            double ddx = p.m_123341_() + 0.5 - x, ddy = p.m_123342_() + 0.5 - y, ddz = p.m_123343_() + 0.5 - z;
            if (ddx * ddx + ddy * ddy + ddz * ddz > radius * radius) continue;
            BlockState s = level.m_8055_(p);
            if (!s.m_60795_() && s.m_60819_().m_76178_()) toBlow.add(p);
        }
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this));
    }

    public void finalizeExplosion() {
        for (BlockPos p : toBlow) level.m_7731_(p, net.minecraft.world.level.block.Blocks.AIR.m_49966_(), 3);
    }
}
