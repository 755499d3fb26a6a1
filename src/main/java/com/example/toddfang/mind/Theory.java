/*
 * Todd's hypotheses about one player, each 0..1, moved by evidence and fading with play time.
 * Grave evidence (a caught lie, knowing what he never told, a killing...) is counted apart: it is
 * the REASON Intent needs to turn lethal, and it slows the fading. The whole state saves to a
 * double[] because Bond rebuilds the theory from it on every call.
 */
package com.example.toddfang.mind;

import javax.annotation.Nullable;

public final class Theory {
    /** Minutes of play for half of every hypothesis to fade, without grave reasons. */
    public static double HALF_LIFE_MIN = 75.0;
    /** Minutes for which the last grave evidence counts as fresh. */
    static final double FRESH_MIN = 30;
    /** Every this many FOLLOWING_ME make one grave reason. */
    static final int FOLLOWS_PER_GRAVE = 3;

    public enum Hyp { HARMLESS, PREY, THIEF, PREDATOR, SPY, MONSTER }

    /** Grave flag, then the pull on HARMLESS, PREY, THIEF, PREDATOR, SPY, MONSTER. */
    public enum Evidence {
        AIMED_AT_ME(false, -.2, 0, 0, .25, 0, 0),
        ATTACKED_ME(true, -.4, 0, 0, .4, 0, 0),
        AVOIDED_MY_AMBUSH(true, -.2, 0, 0, 0, .3, .2),
        BROKE_INTO_SHELTER(true, -.3, 0, .4, 0, 0, 0),
        CAUGHT_LYING(true, -.3, 0, .1, 0, .3, 0),
        CONTRADICTED(false, -.1, 0, 0, 0, .15, 0),
        EFFICIENT_KILLER(false, 0, -.1, 0, .2, 0, 0),
        EVASIVE_ANSWER(false, -.05, 0, 0, 0, .1, 0),
        FLED_FROM_ME(false, -.05, .15, 0, 0, 0, 0),
        FOLLOWING_ME(false, -.1, 0, 0, 0, .2, 0),
        FOUGHT_BESIDE_ME(false, .25, 0, 0, 0, -.1, 0),
        FRIENDLY_CROUCH(false, .1, 0, 0, 0, 0, 0),
        HEALED_UNNATURALLY(true, 0, 0, 0, 0, 0, .35),
        HELPED_ME(false, .3, 0, -.1, 0, -.1, 0),
        HESITATED(false, 0, 0, 0, 0, .08, 0),
        KILLED_A_PERSON(true, -.4, 0, 0, .4, 0, .1),
        KNEW_THE_UNTOLD(true, -.3, 0, 0, 0, .2, .4),
        LOOKS_WEAK(false, 0, .2, 0, -.1, 0, 0),
        SILENCE(false, -.03, 0, 0, 0, .05, 0),
        SNEAKING_NEAR(false, -.1, 0, .1, 0, .15, 0),
        SNOOPED_CAMP(false, -.15, 0, .25, 0, .1, 0),
        STARING(false, 0, 0, 0, 0, .08, 0),
        STRONG_GEAR(false, 0, -.15, 0, .15, 0, 0),
        TOLD_TRUTH(false, .15, 0, 0, 0, -.1, 0),
        WEAPON_OUT_NEAR(false, -.05, 0, 0, .1, 0, 0);

        final boolean grave;
        final double[] pull;

        Evidence(boolean grave, double... pull) {
            this.grave = grave;
            this.pull = pull;
        }
    }

    private static final int H = Hyp.values().length;
    // Layout of save(): the hypotheses, then graves, last grave (ordinal + 1, 0 = none), minutes
    // since it and FOLLOWING_ME count.
    private static final int GRAVES = H, LAST = H + 1, SINCE = H + 2, FOLLOWS = H + 3, SIZE = H + 4;

    private double[] s = fresh();

    private static double[] fresh() {
        double[] d = new double[SIZE];
        d[SINCE] = Double.POSITIVE_INFINITY;
        return d;
    }

    /**
     * Folds one piece of evidence in and returns the weight it was given: once he doubts you,
     * friendly evidence weighs down to half and any other up to double.
     */
    public double observe(Evidence e) {
        double doubt = suspicion() / 100.0;
        double w = e.pull[0] > 0 ? 1 - doubt / 2 : 1 + doubt;
        for (int i = 0; i < H; i++) {
            double p = e.pull[i] * w;
            // Rises approach 1 and falls approach 0 without crossing them.
            s[i] = clamp(s[i] + (p > 0 ? p * (1 - s[i]) : p * s[i]));
        }
        boolean grave = e.grave;
        if (e == Evidence.FOLLOWING_ME) grave = ++s[FOLLOWS] % FOLLOWS_PER_GRAVE == 0;
        if (grave) {
            s[GRAVES]++;
            s[LAST] = e.ordinal() + 1;
            s[SINCE] = 0;
        }
        return w;
    }

    /** How much he distrusts the player, 0..100: the strongest threat, eased by HARMLESS. */
    public int suspicion() {
        double threat = Math.max(Math.max(get(Hyp.THIEF), get(Hyp.PREDATOR)), Math.max(get(Hyp.SPY), get(Hyp.MONSTER)));
        return (int) Math.round(100 * threat * (1 - get(Hyp.HARMLESS) / 2));
    }

    /** The leading hypothesis; ties go to the earlier one, so a blank theory reads HARMLESS. */
    public Hyp dominant() {
        Hyp best = Hyp.HARMLESS;
        for (Hyp h : Hyp.values()) if (get(h) > get(best)) best = h;
        return best;
    }

    public String describe() {
        StringBuilder b = new StringBuilder();
        for (Hyp h : Hyp.values())
            if (get(h) >= 0.005) b.append(b.length() == 0 ? "" : " ").append(h.name().toLowerCase())
                    .append(' ').append(Math.round(get(h) * 100)).append('%');
        return (b.length() == 0 ? "blank" : b) + " (suspicion " + suspicion() + ", graves " + graves() + ")";
    }

    /** Every hypothesis halves over HALF_LIFE_MIN, times one more for each grave reason. */
    public void decay(double minutes) {
        double f = Math.pow(0.5, minutes / (HALF_LIFE_MIN * (1 + s[GRAVES])));
        for (int i = 0; i < H; i++) s[i] *= f;
        s[SINCE] += minutes;
    }

    public double[] save() {
        return s.clone();
    }

    /** Takes what save wrote; missing entries keep their blank value. */
    public void load(double[] data) {
        s = fresh();
        System.arraycopy(data, 0, s, 0, Math.min(data.length, SIZE));
    }

    public void forgive() {
        s = fresh();
    }

    public void set(Hyp h, double v) {
        s[h.ordinal()] = clamp(v);
    }

    public boolean hasGrave() {
        return s[GRAVES] > 0;
    }

    public int graves() {
        return (int) s[GRAVES];
    }

    @Nullable
    public Evidence lastGrave() {
        int i = (int) s[LAST] - 1;
        return i >= 0 && i < Evidence.values().length ? Evidence.values()[i] : null;
    }

    /** Whether grave evidence came in the last FRESH_MIN minutes. */
    public boolean hardEvidenceFresh() {
        return s[SINCE] < FRESH_MIN;
    }

    private double get(Hyp h) {
        return s[h.ordinal()];
    }

    private static double clamp(double v) {
        return Math.max(0, Math.min(1, v));
    }
}
