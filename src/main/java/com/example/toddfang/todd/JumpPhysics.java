/*
 * The arc of a jump, ticked the way the game moves an entity through the air: 0.42 up, gravity
 * 0.08 with 0.98 drag, horizontal drag 0.91 with the small air push, and the 0.2 boost of a sprint
 * jump. Pure arithmetic, no world access.
 */
package com.example.toddfang.todd;

/** How far a jump carries before it comes back down to a given height. */
final class JumpPhysics {
    private JumpPhysics() {}

    /**
     * Horizontal blocks covered by a jump at {@code speed} blocks per tick before the falling arc
     * reaches {@code dy} (the landing's height relative to the feet); 0 when the arc never gets
     * that high.
     */
    static double reach(double speed, boolean sprint, double dy) {
        double x = 0, y = 0, vx = speed + (sprint ? 0.2 : 0), vy = 0.42;
        double push = sprint ? 0.026 : 0.02;
        for (int t = 0; t < 100; t++) {
            double ny = y + vy, nx = x + vx;
            // falling through the landing height: the crossing point, between this tick and the last
            if (vy < 0 && ny <= dy) return y <= dy ? 0 : x + (nx - x) * (y - dy) / (y - ny);
            x = nx;
            y = ny;
            vy = (vy - 0.08) * 0.98;
            vx = vx * 0.91 + push;
        }
        return 0;
    }
}
