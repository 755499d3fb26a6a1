/*
 * The desperate-run pose as 12 looping curves over one stride (cycle fraction 0..1, wrapped):
 * right arm (0 swing, 1 spread, 2 forearm), left arm (3-5), right leg (6 hip, 7 knee), left leg
 * (8-9), all in degrees, then 10 the body's forward tilt in degrees and 11 the bob in model
 * pixels. Each curve is a mean plus a sine; the left side runs half a stride behind the right,
 * the arms against the legs, and tilt and bob go twice per stride, once per footfall.
 */
package com.example.toddfang.client;

/** Joint curves of the running pose used by RunLimbs and RunLimbsLayer. */
final class RunPose {
    private RunPose() {}

    /** Per curve: mean, amplitude, phase (fraction of a stride), cycles per stride. */
    private static final float[][] CURVES = {
            {-15f, 60f, 0.5f, 1f},  // right arm swing (negative = forward)
            {10f, 4f, 0.5f, 1f},    // right arm spread
            {-85f, 20f, 0.5f, 1f},  // right forearm, bent
            {-15f, 60f, 0f, 1f},    // left arm swing
            {-10f, 4f, 0f, 1f},     // left arm spread
            {-85f, 20f, 0f, 1f},    // left forearm
            {-20f, 50f, 0f, 1f},    // right hip
            {50f, 40f, 0.25f, 1f},  // right knee (bends back)
            {-20f, 50f, 0.5f, 1f},  // left hip
            {50f, 40f, 0.75f, 1f},  // left knee
            {14f, 3f, 0f, 2f},      // body tilt, degrees
            {-0.6f, 0.8f, 0.25f, 2f}, // bob, model pixels
    };

    /** Curve {@code curve} at cycle fraction {@code cyc}, in its own unit. */
    static float get(int curve, float cyc) {
        float[] c = CURVES[curve];
        float t = cyc - (float) Math.floor(cyc);
        return c[0] + c[1] * (float) Math.sin(2 * Math.PI * (c[3] * t + c[2]));
    }

    /** A joint curve (0-9) in radians. */
    static float rad(int curve, float cyc) {
        return get(curve, cyc) * (float) (Math.PI / 180);
    }
}
