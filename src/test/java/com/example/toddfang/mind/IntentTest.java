// Tests of Intent: phases, the ramp and the lethal gates.
package com.example.toddfang.mind;

import static org.junit.jupiter.api.Assertions.*;

import com.example.toddfang.mind.Intent.Phase;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Tests Intent, whose value moves toward what the Theory warrants by RISE_PER_MIN per minute
 * through update, and whose phase follows from the value. Reaching LETHAL also depends on the
 * static gates lethalAllowed and needReason, the talk count, the minutes known and whether the
 * hard evidence is still fresh. run simulates whole minutes in one-second steps.
 */
class IntentTest {
    /**
     * The gates are static and shared, so their values are kept here and written back after each
     * test to stop changes leaking.
     */
    private final boolean lethal = Intent.lethalAllowed, reason = Intent.needReason;

    @AfterEach
    void restore() {
        Intent.lethalAllowed = lethal;
        Intent.needReason = reason;
    }

    private static Theory hostile(boolean grave) {
        Theory t = new Theory();
        t.set(Theory.Hyp.MONSTER, 1.0);
        // CAUGHT_LYING is the hard evidence the lethal gate asks for.
        if (grave) t.observe(Theory.Evidence.CAUGHT_LYING);
        return t;
    }

    /** Runs the brain's update for the given minutes and returns the intent. */
    private static Intent run(Theory t, double minutes, int talks, double known) {
        Intent i = new Intent();
        // Each update covers 1/60 minute, so one minute is 60 calls; in rampsTowardTheTheory one
        // minute raises the value by exactly RISE_PER_MIN.
        for (int s = 0; s < minutes * 60; s++) i.update(t, 1.0 / 60, talks, known, 0);
        return i;
    }

    @Test
    void phasesFromValue() {
        Intent i = new Intent();
        assertEquals(Phase.FRIEND, i.phase());
        i.set(0.05);
        assertEquals(Phase.FRIEND, i.phase());
        i.set(0.40);
        assertEquals(Phase.WARY, i.phase());
        i.set(0.10);
        assertNotEquals(Phase.LETHAL, i.phase());
        i.set(0.75);
        assertEquals(Phase.LETHAL, i.phase());
        Intent j = new Intent();
        j.set(i.value());
        assertEquals(i.phase(), j.phase());
    }

    @Test
    void rampsTowardTheTheory() {
        Theory t = hostile(true);
        Intent one = run(t, 1, 5, 60);
        assertEquals(Intent.RISE_PER_MIN, one.value(), 1e-9);
        assertEquals(Phase.LETHAL, run(t, 30, 5, 60).phase());
        // Set high with nothing behind it, it falls back on the same ramp.
        Intent i = new Intent();
        i.set(0.8);
        // With an empty Theory the value falls at the same rate, 0.8 to 0.8 minus RISE_PER_MIN
        // after one minute.
        for (int s = 0; s < 60; s++) i.update(new Theory(), 1.0 / 60, 5, 60, 0);
        assertEquals(0.8 - Intent.RISE_PER_MIN, i.value(), 1e-9);
    }

    @Test
    void lethalGates() {
        assertNotEquals(Phase.LETHAL, run(hostile(false), 60, 5, 60).phase(), "needs a reason");
        Intent.needReason = false;
        assertEquals(Phase.LETHAL, run(hostile(false), 60, 5, 60).phase(), "suspicion is enough");
        Intent.needReason = true;
        // One minute short of MIN_MINUTES known keeps him from LETHAL even with hard evidence.
        assertNotEquals(Phase.LETHAL, run(hostile(true), 60, 5, Intent.MIN_MINUTES - 1).phase());
        // Too few talks count only once the hard evidence is no longer fresh.
        assertEquals(Phase.LETHAL, run(hostile(true), 20, Intent.MIN_TALKS - 1, 60).phase());
        Theory old = hostile(true);
        // Decaying by FRESH_MIN ages the lie out of freshness; MONSTER is set back to 1 so only
        // the age differs.
        old.decay(Theory.FRESH_MIN);
        old.set(Theory.Hyp.MONSTER, 1.0);
        assertNotEquals(Phase.LETHAL, run(old, 60, Intent.MIN_TALKS - 1, 60).phase());
        Intent.lethalAllowed = false;
        // With lethalAllowed off, no theory or evidence reaches LETHAL.
        assertNotEquals(Phase.LETHAL, run(hostile(true), 60, 5, 60).phase());
    }
}
