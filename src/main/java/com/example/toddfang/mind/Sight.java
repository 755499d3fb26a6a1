/*
 * How sure Todd is that the mark is there (certainty 0..1). It rises while he has line of sight,
 * faster near the centre of his view, close up, on a moving mark and when alert; in the 30
 * degrees past his field of view only movement is caught. It falls without line of sight. He
 * identifies the mark at full certainty and keeps him identified until certainty drops to half.
 */
package com.example.toddfang.mind;

public final class Sight {
    /** Recognition speed: 1 = about 0.7 s straight ahead and up close. */
    public static double speed = 1.0;
    /** Half-angle of full vision, degrees. */
    public static double fovDeg = 70;
    /** Extra degrees where only movement is seen. */
    static final double PERIPHERY = 30;
    /** Certainty lost per second out of sight. */
    static final double FADE = 0.25;

    private double certainty;
    private boolean identified;

    public void step(boolean los, double angleDeg, double dist, double range, double moving, boolean alert, double dt) {
        double view = angleDeg <= fovDeg ? 1 - 0.5 * angleDeg / fovDeg
                : angleDeg <= fovDeg + PERIPHERY ? 0.5 * moving : 0;
        if (los && view > 0) {
            double near = Math.max(0.15, 1 - dist / range);
            double rate = speed / 0.7 * view * near * (1 + 0.5 * moving) * (alert ? 1.5 : 1);
            certainty = Math.min(1, certainty + rate * dt);
        } else {
            certainty = Math.max(0, certainty - FADE * dt);
        }
        if (certainty >= 1) identified = true;
        else if (certainty < 0.5) identified = false;
    }

    public boolean identified() {
        return identified;
    }

    /** He has seen something but not yet who. */
    public boolean noticing() {
        return !identified && certainty > 0;
    }

    public double certainty() {
        return certainty;
    }

    /** He knows: full certainty at once. */
    public void lock() {
        certainty = 1;
        identified = true;
    }

    public void reset() {
        certainty = 0;
        identified = false;
    }
}
