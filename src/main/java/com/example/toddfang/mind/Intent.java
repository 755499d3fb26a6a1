/*
 * How much Todd wants the player dead, 0..1, and the phase read from it. Each update pulls the
 * value toward the level his theory asks for, by at most RISE_PER_MIN per minute either way;
 * the lethal gates (config, a grave reason, enough talks and time known) cap that level just
 * below LETHAL. The whole state is the one value, so phase depends on nothing else.
 */
package com.example.toddfang.mind;

public final class Intent {
    public static int MIN_TALKS = 2;
    /** In minutes. */
    public static int MIN_MINUTES = 20;
    public static double RISE_PER_MIN = 0.04;
    public static boolean lethalAllowed = true;
    public static boolean needReason = true;

    static final double WARY_AT = 0.25, LETHAL_AT = 0.6;

    public enum Phase { FRIEND, WARY, LETHAL }

    private double value;

    public Phase phase() {
        return value >= LETHAL_AT ? Phase.LETHAL : value >= WARY_AT ? Phase.WARY : Phase.FRIEND;
    }

    public double value() {
        return value;
    }

    public void set(double v) {
        value = Math.max(0, Math.min(1, v));
    }

    /**
     * The wanted level is the suspicion, plus a tenth per grave reason and a fiftieth per point
     * of loop pressure. Without hard fresh evidence he also needs MIN_TALKS talks.
     */
    public void update(Theory theory, double minutes, int talks, double knownMinutes, int pressure) {
        double target = Math.min(1, theory.suspicion() / 100.0 + 0.1 * theory.graves() + 0.02 * pressure);
        boolean gated = !lethalAllowed
                || needReason && !theory.hasGrave()
                || knownMinutes < MIN_MINUTES
                || talks < MIN_TALKS && !theory.hardEvidenceFresh();
        if (gated) target = Math.min(target, LETHAL_AT - 0.01);
        double step = RISE_PER_MIN * minutes;
        set(value + Math.max(-step, Math.min(step, target - value)));
    }
}
