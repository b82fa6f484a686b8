// Stand-in for Minecraft's PoseStack: a stack of JOML position matrices (push, translate, pop, last).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Pose(new Matrix4f())); }

    public void m_85836_() { stack.push(new Pose(new Matrix4f(stack.peek().pose))); }

    public void m_85837_(double x, double y, double z) { stack.peek().pose.translate((float) x, (float) y, (float) z); }

    public void m_85849_() {
        if (stack.size() <= 1) throw new IllegalStateException("PoseStack underflow: pop without push");
        stack.pop();
    }

    public Pose m_85850_() { return stack.peek(); }

    /** Number of entries (1 when every push was popped). */

    public static final class Pose {
        private final Matrix4f pose;
        Pose(Matrix4f pose) { this.pose = pose; }
        public Matrix4f m_252922_() { return pose; }
    }
}
