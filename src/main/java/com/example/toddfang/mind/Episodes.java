/*
 * Todd's memory of the last bad moment with a player. After an episode he stays "raw" (cold,
 * refusing to chat) for a while and keeps away for a while, both drawn from the Rng by kind and
 * counted down by tick. The state saves to a long[] because Bond rebuilds it on every call.
 */
package com.example.toddfang.mind;

import javax.annotation.Nullable;

public final class Episodes {
    /** Each kind with its raw and keep-away windows, in minutes. */
    public enum Kind {
        RAN_AWAY(2, 4, 3, 8),
        SHADOW_CAUGHT(3, 6, 5, 10),
        AMBUSH_BLOWN(4, 8, 8, 15),
        WALKED_OUT(3, 6, 2, 5),
        COLD_END(2, 5, 1, 3);

        final int rawMin, rawMax, awayMin, awayMax;

        Kind(int rawMin, int rawMax, int awayMin, int awayMax) {
            this.rawMin = rawMin;
            this.rawMax = rawMax;
            this.awayMin = awayMin;
            this.awayMax = awayMax;
        }

        /** Caught at his own game: he lies low even when he wants the player dead. */
        boolean exposed() {
            return this == SHADOW_CAUGHT || this == AMBUSH_BLOWN;
        }
    }

    /** How he takes his leave (see LeaveAct). */
    public enum Exit { SILENT, TO_CAMP, WATCH_THEN_GO, RESUME, WAVE, HURRY }

    @Nullable private Kind last;
    private long raw, away;

    /**
     * Threatened he hurries; after an episode he watches the player go, or hurries off when he
     * was caught out; otherwise the phase and the script choose.
     */
    public static Exit exit(@Nullable Kind last, Intent.Phase phase, boolean hasCamp, boolean threatened, Rng script) {
        if (threatened) return Exit.HURRY;
        if (last != null) return last.exposed() ? Exit.HURRY : last == Kind.COLD_END ? Exit.SILENT : Exit.WATCH_THEN_GO;
        return switch (phase) {
            case FRIEND -> script.chance(0.5) ? Exit.WAVE : hasCamp && script.chance(0.5) ? Exit.TO_CAMP : Exit.RESUME;
            case WARY -> hasCamp && script.chance(0.4) ? Exit.TO_CAMP : Exit.WATCH_THEN_GO;
            case LETHAL -> script.chance(0.5) ? Exit.RESUME : Exit.SILENT;
        };
    }

    public void tick(int ticks) {
        raw = Math.max(0, raw - ticks);
        away = Math.max(0, away - ticks);
    }

    /** Keeps his distance for now; a lethal Todd only after being caught out. */
    public boolean keepsAway(boolean lethal) {
        return away > 0 && last != null && (!lethal || last.exposed());
    }

    public boolean raw() {
        return raw > 0;
    }

    public void happened(Kind k, Rng rng) {
        last = k;
        raw = 1200L * rng.between(k.rawMin, k.rawMax);
        away = 1200L * rng.between(k.awayMin, k.awayMax);
    }

    public long[] save() {
        return new long[] {last == null ? 0 : last.ordinal() + 1, raw, away};
    }

    public void load(long[] data) {
        clear();
        int k = data.length > 0 ? (int) data[0] - 1 : -1;
        if (k >= 0 && k < Kind.values().length) last = Kind.values()[k];
        if (data.length > 2) {
            raw = data[1];
            away = data[2];
        }
    }

    public void clear() {
        last = null;
        raw = away = 0;
    }
}
