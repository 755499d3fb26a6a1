/*
 * Where a fleeing player probably ended up: the escape velocity is carried on for a few seconds
 * over the ground, column by column, and the walk stops where the ground gives no footing.
 */
package com.example.toddfang.mind;

public final class Flight {
    /** Ticks of running assumed after he was last seen. */
    static final int TICKS = 100;
    /** Farthest guess, in blocks. */
    static final double MAX = 40;
    /** Blocks between probed columns. */
    static final double STRIDE = 2;

    /** The standing height near yGuess in column (x, z), or Integer.MIN_VALUE when none. */
    @FunctionalInterface
    public interface Ground {
        int standY(int x, int z, int yGuess);
    }

    private Flight() {}

    /** Velocity in blocks per tick; returns {x, y, z}, the start when there is no velocity. */
    public static int[] predict(Ground ground, int x, int y, int z, double vx, double vz) {
        int[] at = {x, y, z};
        double speed = Math.hypot(vx, vz);
        if (speed < 1.0e-6) return at;
        double reach = Math.min(MAX, speed * TICKS);
        for (double d = STRIDE; d < reach + STRIDE; d += STRIDE) {
            double r = Math.min(d, reach);
            int cx = (int) Math.floor(x + 0.5 + vx / speed * r), cz = (int) Math.floor(z + 0.5 + vz / speed * r);
            int cy = ground.standY(cx, cz, at[1]);
            if (cy == Integer.MIN_VALUE) break;
            at = new int[] {cx, cy, cz};
        }
        return at;
    }
}
