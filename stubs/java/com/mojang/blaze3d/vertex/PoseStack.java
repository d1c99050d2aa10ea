// Stand-in for Minecraft's PoseStack (host): a stack of JOML matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f()));
    }

    public void m_85836_() {
        stack.push(new Pose(new Matrix4f(stack.peek().matrix)));
    }

    public void m_85849_() {
        stack.pop();
    }

    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    public void m_252880_(float x, float y, float z) {
        stack.peek().matrix.translate(x, y, z);
    }

    public void m_85841_(float x, float y, float z) {
        stack.peek().matrix.scale(x, y, z);
    }

    public void m_252781_(Quaternionf q) {
        stack.peek().matrix.rotate(q);
    }

    public Pose m_85850_() {
        return stack.peek();
    }

    /**
     * Pose holds only the position matrix; the Minecraft Pose also keeps a normal matrix, which
     * this stub neither stores nor updates.
     */
    public static final class Pose {
        private final Matrix4f matrix;

        Pose(Matrix4f matrix) {
            this.matrix = matrix;
        }

        public Matrix4f m_252922_() {
            return matrix;
        }
    }
}
