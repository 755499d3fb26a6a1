/*
 * Stand-in for JOML's Quaternionf (no JOML on the class path): a unit rotation that Axis builds
 * and PoseStack.mulPose applies.
 */
package com.mojang.math;

public class Quaternionf {
    public float x, y, z, w = 1f;

    public Quaternionf rotationX(float a) {
        x = (float) Math.sin(a * 0.5); y = 0f; z = 0f; w = (float) Math.cos(a * 0.5);
        return this;
    }

    public Quaternionf rotationY(float a) {
        x = 0f; y = (float) Math.sin(a * 0.5); z = 0f; w = (float) Math.cos(a * 0.5);
        return this;
    }

    public Quaternionf rotationZ(float a) {
        x = 0f; y = 0f; z = (float) Math.sin(a * 0.5); w = (float) Math.cos(a * 0.5);
        return this;
    }
}
