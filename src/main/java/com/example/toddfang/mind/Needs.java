/*
 * Todd's hunger, 0 (fed) to 1 (starving). It rises with play time, eating resets it, and past a
 * threshold he goes to find a meal. Kept in Todd's own NBT through value and set.
 */
package com.example.toddfang.mind;

public final class Needs {
    /** Minutes of play from fed to starving. */
    static final double STARVE_MIN = 40;
    /** From here on he is hungry. */
    static final double HUNGRY = 0.6;

    private double hunger;

    public void tick(double minutes) {
        hunger = Math.min(1, hunger + minutes / STARVE_MIN);
    }

    public double value() {
        return hunger;
    }

    public void set(double v) {
        hunger = Math.max(0, Math.min(1, v));
    }

    public boolean hungry() {
        return hunger >= HUNGRY;
    }

    public void ate() {
        hunger = 0;
    }
}
