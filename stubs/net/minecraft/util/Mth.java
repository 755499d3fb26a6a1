// Stand-in for Minecraft's Mth: the game's math helpers (plain java.lang.Math, no lookup tables).
package net.minecraft.util;

/**
 * Angle helpers keep results in [-180, 180) and step the short way round; approachDegrees clamps
 * to the step as given, while the game first takes the step's absolute value.
 */
public final class Mth {
    public static float sin(float a) { return (float) Math.sin(a); }
    public static float cos(float a) { return (float) Math.cos(a); }
    public static float abs(float v) { return Math.abs(v); }
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static int floor(double v) { return (int) Math.floor(v); }
    public static int clamp(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static float clamp(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double clamp(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }

    public static float wrapDegrees(float a) {
        float f = a % 360f;
        if (f >= 180f) f -= 360f;
        if (f < -180f) f += 360f;
        return f;
    }

    /** Steps an angle toward another along the short way, by at most step degrees. */
    public static float approachDegrees(float from, float to, float step) {
        float d = wrapDegrees(to - from);
        return from + clamp(d, -step, step);
    }

    public static float rotLerp(float t, float a, float b) { return a + t * wrapDegrees(b - a); }

    private Mth() {}
}
