// Tests of Pacing: the schedule of encounters and beats and its saved form.
package com.example.toddfang.mind;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PacingTest {
    @Test
    void schedule() {
        Pacing p = new Pacing();
        assertFalse(p.started());
        assertEquals(-1, p.toEncounter());
        // Before arrived is called, ticking any amount leaves nothing due.
        p.tick(100000);
        assertFalse(p.encounterDue() || p.beatDue());

        p.arrived(new Rng(1));
        assertTrue(p.started());
        long first = p.toEncounter();
        assertTrue(first >= Pacing.FIRST_CONTACT_MIN && first <= Pacing.FIRST_CONTACT_MAX);
        // BEAT_MAX is the longest gap a beat may be drawn at, so after ticking that far a beat
        // must be due.
        p.tick(Pacing.BEAT_MAX);
        assertTrue(p.beatDue());
        p.beaten(new Rng(2));
        assertFalse(p.beatDue());
        while (!p.encounterDue()) p.tick(20);
        assertTrue(p.encounterSoon());
        // Once due, the time left reads 0 rather than going negative.
        assertEquals(0, p.toEncounter());

        // Postponing by 1200 pushes the due encounter out: 1180 ticks leave it pending and the
        // last 20 make it due again.
        p.postpone(1200);
        p.tick(1180);
        assertFalse(p.encounterDue());
        p.tick(20);
        assertTrue(p.encounterDue());

        p.encountered(new Rng(3));
        // After an encounter the next is drawn no sooner than half of ENCOUNTER_MIN and no later
        // than ENCOUNTER_MAX.
        assertTrue(p.toEncounter() >= Pacing.ENCOUNTER_MIN / 2);
        assertTrue(p.toEncounter() <= Pacing.ENCOUNTER_MAX);
        assertFalse(p.encounterSoon());
        // hasten pulls the next encounter within BEAT_MAX, and forceNow makes it due at once.
        p.hasten(new Rng(4));
        assertTrue(p.toEncounter() <= Pacing.BEAT_MAX);
        p.forceNow();
        assertTrue(p.encounterDue());
    }

    @Test
    void saveLoadRoundTrip() {
        Pacing p = new Pacing();
        p.arrived(new Rng(9));
        p.tick(500);
        Pacing q = new Pacing();
        // A started schedule's saved form loads into a fresh Pacing that saves the same array and
        // counts as started.
        q.load(p.save());
        assertArrayEquals(p.save(), q.save());
        assertTrue(q.started());
        Pacing blank = new Pacing();
        blank.load(new Pacing().save());
        assertFalse(blank.started());
    }
}
