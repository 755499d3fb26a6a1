/*
 * When Todd's next encounter and next small signal ("beat") with a player are due, as game ticks
 * still to wait; -1 means nothing is scheduled yet. Every window is drawn from the given Rng.
 * The state saves to a long[] because Bond rebuilds the pacing from it on every call.
 */
package com.example.toddfang.mind;

public final class Pacing {
    /** Windows in ticks, written from the config. */
    public static int ENCOUNTER_MIN = 18000, ENCOUNTER_MAX = 24000;
    public static int BEAT_MIN = 3600, BEAT_MAX = 7200;
    public static int FIRST_CONTACT_MIN = 4800, FIRST_CONTACT_MAX = 8400;
    /** An encounter this close (2 minutes) is soon. */
    static final int SOON = 2400;

    private long encounter = -1, beat = -1;

    public boolean started() {
        return encounter >= 0;
    }

    /** He has arrived: the first contact is scheduled, and the first beat. */
    public void arrived(Rng rng) {
        encounter = rng.between(FIRST_CONTACT_MIN, FIRST_CONTACT_MAX);
        beat = rng.between(BEAT_MIN, BEAT_MAX);
    }

    /** Counts down, stopping at 0 (due). */
    public void tick(int ticks) {
        if (encounter > 0) encounter = Math.max(0, encounter - ticks);
        if (beat > 0) beat = Math.max(0, beat - ticks);
    }

    /** Turning lethal: the next encounter comes no later than a beat window away. */
    public void hasten(Rng rng) {
        if (started()) encounter = Math.min(encounter, rng.between(BEAT_MIN, BEAT_MAX));
    }

    public boolean encounterDue() {
        return encounter == 0;
    }

    public boolean beatDue() {
        return beat == 0;
    }

    public boolean encounterSoon() {
        return encounter >= 0 && encounter <= SOON;
    }

    /** An encounter happened: the next one and the next beat are drawn afresh. */
    public void encountered(Rng rng) {
        encounter = rng.between(ENCOUNTER_MIN, ENCOUNTER_MAX);
        beat = rng.between(BEAT_MIN, BEAT_MAX);
    }

    public void beaten(Rng rng) {
        beat = rng.between(BEAT_MIN, BEAT_MAX);
    }

    /** Not due for at least these ticks; due again afterwards. */
    public void postpone(int ticks) {
        encounter = Math.max(encounter, ticks);
    }

    /** Ticks to the next encounter, 0 when due, -1 when none is scheduled. */
    public long toEncounter() {
        return encounter;
    }

    public void forceNow() {
        encounter = 0;
    }

    public long[] save() {
        return new long[] {encounter, beat};
    }

    public void load(long[] data) {
        encounter = data.length > 0 ? data[0] : -1;
        beat = data.length > 1 ? data[1] : -1;
    }
}
