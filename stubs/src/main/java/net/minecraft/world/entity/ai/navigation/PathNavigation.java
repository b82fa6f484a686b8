// Stand-in for Minecraft's PathNavigation: straight-line paths (no terrain search) along the ground, stepping up at
// most one block and down onto the block below, that end short where the mob can't stand, null beyond the follow
// range; the mob walks to the destination through its move control.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class PathNavigation {
    private static final double STEP_HEIGHT = 0.6;
    protected final Mob mob;
    protected final Level level;
    @Nullable protected Path path;
    @Nullable private Vec3 destination;
    protected double speedModifier;

    public PathNavigation(Mob mob, Level level) { this.mob = mob; this.level = level; }

    public boolean m_26519_(double x, double y, double z, double speed) {
        Path p = m_7864_(BlockPos.m_274561_(x, y, z), 1);
        if (p == null || p.m_77398_() == 0) { m_26573_(); return false; }
        BlockPos end = p.m_77395_().m_77288_();
        Vec3 dest = p.m_77403_() ? new Vec3(x, end.m_123342_(), z) : Vec3.m_82539_(end);
        path = p; destination = dest; speedModifier = speed;
        return true;
    }
    public boolean moveTo(double x, double y, double z, double speed) { return m_26519_(x, y, z, speed); }
    public boolean m_5624_(Entity target, double speed) { return m_26519_(target.m_20185_(), target.m_20186_(), target.m_20189_(), speed); }

    public void m_26573_() { path = null; destination = null; }
    public void stop() { m_26573_(); }
    public boolean m_26571_() { return path == null; }
    public boolean isDone() { return m_26571_(); }
    public boolean m_26572_() { return path != null; }
    @Nullable public Path m_26570_() { return path; }

    public void tick() {
        if (path == null || destination == null) return;
        double dx = destination.f_82479_ - mob.m_20185_(), dz = destination.f_82481_ - mob.m_20189_();
        double reach = mob.m_20205_() / 2.0; // done when the destination lies under the mob
        if (dx * dx + dz * dz <= reach * reach) { m_26573_(); return; }
        mob.m_21566_().m_6849_(destination.f_82479_, destination.f_82480_, destination.f_82481_, speedModifier);
    }

    // A path of the blocks the mob's feet pass on the ground under the straight line, ending before the first place it can't stand.
    @Nullable public Path m_7864_(BlockPos target, int accuracy) {
        AttributeInstance range = mob.m_21051_(Attributes.f_22277_);
        double maxDist = range != null ? range.m_22135_() : Attributes.f_22277_.getDefaultValue();
        Vec3 start = mob.m_20182_(), end = Vec3.m_82539_(target);
        double dist = start.m_82554_(end);
        if (dist > maxDist) return null;
        List<Node> nodes = new ArrayList<>();
        BlockPos last = null;
        double feetY = start.f_82480_;
        int samples = Math.max(1, (int) Math.ceil(dist * 4));
        for (int i = 0; i <= samples; i++) {
            double t = (double) i / samples;
            double px = start.f_82479_ + (end.f_82479_ - start.f_82479_) * t;
            double pz = start.f_82481_ + (end.f_82481_ - start.f_82481_) * t;
            feetY = standingY(px, pz, feetY);
            if (Double.isNaN(feetY)) break;
            BlockPos feet = BlockPos.m_274561_(px, feetY + 0.1, pz);
            if (feet.equals(last)) continue;
            nodes.add(new Node(feet.m_123341_(), feet.m_123342_(), feet.m_123343_()));
            last = feet;
        }
        boolean reached = last != null && Math.abs(last.m_123341_() - target.m_123341_()) + Math.abs(last.m_123342_() - target.m_123342_())
            + Math.abs(last.m_123343_() - target.m_123343_()) <= accuracy;
        return new Path(nodes, target, reached);
    }

    // Where a walker coming at height feetY stands at (x, z): on the top of the highest block at most one block up, or
    // the first one below; NaN where there is none or the body would not fit.
    public double standingY(double x, double z, double feetY) {
        for (BlockPos p = BlockPos.m_274561_(x, feetY + 1, z); level.m_46805_(p); p = p.m_7495_()) {
            BlockState state = level.m_8055_(p);
            if (canPassThrough(state)) continue;
            VoxelShape shape = state.m_60812_(level, p);
            if (shape.m_83281_() || p.m_123342_() + shape.m_83215_().f_82292_ > feetY + 1) continue;
            double groundY = p.m_123342_() + shape.m_83215_().f_82292_;
            return blocksBody(BlockPos.m_274561_(x, groundY + 0.1, z), groundY) ? Double.NaN : groundY;
        }
        return Double.NaN;
    }

    // Does a block between the feet block and the head block collide above step height and below the head?
    private boolean blocksBody(BlockPos feet, double feetY) {
        double height = mob.m_20206_();
        int top = (int) Math.floor(feetY + Math.max(0.1, height - 0.01));
        for (int y = feet.m_123342_(); y <= Math.max(top, feet.m_123342_()); y++) {
            BlockPos p = new BlockPos(feet.m_123341_(), y, feet.m_123343_());
            BlockState state = level.m_8055_(p);
            if (canPassThrough(state)) continue;
            VoxelShape shape = state.m_60812_(level, p);
            if (shape.m_83281_()) continue;
            AABB b = shape.m_83215_();
            if (y + b.f_82292_ > feetY + STEP_HEIGHT && y + b.f_82289_ < feetY + height) return true;
        }
        return false;
    }

    protected boolean canPassThrough(BlockState state) { return false; }
}
