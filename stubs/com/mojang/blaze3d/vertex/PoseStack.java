/*
 * Stand-in for Mojang's PoseStack: a real stack of 4x4 matrices (row-major) that translate,
 * scale and rotate multiply into, pushed and popped like the game's.
 */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Quaternionf;

/**
 * Only the pose matrix is kept; the game's PoseStack also carries a normal matrix that scale and
 * mulPose update, which has no counterpart here.
 */
public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});
    }

    public void pushPose() {
        stack.push(stack.peek().clone());
    }

    public void popPose() {
        stack.pop();
    }

    public void translate(float x, float y, float z) {
        float[] m = stack.peek();
        for (int r = 0; r < 4; r++) m[r * 4 + 3] += m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z;
    }

    public void scale(float x, float y, float z) {
        float[] m = stack.peek();
        for (int r = 0; r < 4; r++) {
            m[r * 4] *= x;
            m[r * 4 + 1] *= y;
            m[r * 4 + 2] *= z;
        }
    }

    public void mulPose(Quaternionf q) {
        float x = q.x, y = q.y, z = q.z, w = q.w;
        float[] rot = {
                1 - 2 * (y * y + z * z), 2 * (x * y - z * w), 2 * (x * z + y * w),
                2 * (x * y + z * w), 1 - 2 * (x * x + z * z), 2 * (y * z - x * w),
                2 * (x * z - y * w), 2 * (y * z + x * w), 1 - 2 * (x * x + y * y)};
        float[] m = stack.peek();
        for (int r = 0; r < 4; r++) {
            float a = m[r * 4], b = m[r * 4 + 1], c = m[r * 4 + 2];
            for (int j = 0; j < 3; j++) m[r * 4 + j] = a * rot[j] + b * rot[3 + j] + c * rot[6 + j];
        }
    }
}
