// Tests of Theory: evidence, grave reasons, decay and the saved form.
package com.example.toddfang.mind;

import static org.junit.jupiter.api.Assertions.*;

import com.example.toddfang.mind.Theory.Evidence;
import com.example.toddfang.mind.Theory.Hyp;
import org.junit.jupiter.api.Test;

class TheoryTest {
    @Test
    void evidenceMovesTheTheory() {
        Theory t = new Theory();
        // A new Theory leans HARMLESS and shows no suspicion.
        assertEquals(Hyp.HARMLESS, t.dominant());
        assertEquals(0, t.suspicion());
        t.observe(Evidence.STRONG_GEAR);
        t.observe(Evidence.AIMED_AT_ME);
        assertEquals(Hyp.PREDATOR, t.dominant());
        int before = t.suspicion();
        assertTrue(before > 0);
        // observe returns the weight it gave the evidence; once the theory doubts him, a weapon
        // drawn near counts for more than 1.
        assertTrue(t.observe(Evidence.WEAPON_OUT_NEAR) > 1, "doubt makes threats weigh more");
        assertTrue(t.suspicion() > before);
        t.set(Hyp.MONSTER, 0.9);
        assertEquals(Hyp.MONSTER, t.dominant());
        // set replaces a single weight; putting HARMLESS at 0.80 and every other at 0.05 brings
        // HARMLESS back on top.
        for (Hyp h : Hyp.values()) t.set(h, h == Hyp.HARMLESS ? 0.80 : 0.05);
        assertEquals(Hyp.HARMLESS, t.dominant());
    }

    @Test
    void graveReasons() {
        Theory t = new Theory();
        // STARING alone is not grave, while each CAUGHT_LYING adds one, so two of them give
        // graves() of 2.
        t.observe(Evidence.STARING);
        assertFalse(t.hasGrave());
        assertNull(t.lastGrave());
        t.observe(Evidence.CAUGHT_LYING);
        t.observe(Evidence.CAUGHT_LYING);
        assertTrue(t.hasGrave());
        assertEquals(2, t.graves());
        assertEquals(Evidence.CAUGHT_LYING, t.lastGrave());
        assertTrue(t.hardEvidenceFresh());
        // Decaying by FRESH_MIN makes the hard evidence stale but keeps the grave reasons.
        t.decay(Theory.FRESH_MIN);
        assertFalse(t.hardEvidenceFresh());
        assertTrue(t.hasGrave(), "a reason stays until forgiven");
        t.forgive();
        assertFalse(t.hasGrave());
        // Following him counts as a reason only when repeated.
        for (int i = 1; i < Theory.FOLLOWS_PER_GRAVE; i++) t.observe(Evidence.FOLLOWING_ME);
        assertFalse(t.hasGrave());
        t.observe(Evidence.FOLLOWING_ME);
        assertEquals(Evidence.FOLLOWING_ME, t.lastGrave());
    }

    @Test
    void decayHalvesOverTheHalfLife() {
        Theory t = new Theory();
        t.set(Hyp.MONSTER, 0.8);
        // suspicion reads MONSTER's weight as a percent: 0.8 gives 80.
        assertEquals(80, t.suspicion());
        // Sixty steps of a sixtieth of HALF_LIFE_MIN add up to one half-life, so 80 falls to 40.
        for (int i = 0; i < 60; i++) t.decay(Theory.HALF_LIFE_MIN / 60);
        assertEquals(40, t.suspicion());
        // With a grave reason on record, a full half-life leaves more than half of the suspicion.
        t.observe(Evidence.HEALED_UNNATURALLY);
        int s = t.suspicion();
        t.decay(Theory.HALF_LIFE_MIN);
        assertTrue(t.suspicion() > s / 2, "grave reasons slow the fading");
    }

    @Test
    void saveLoadRoundTrip() {
        Theory t = new Theory();
        t.observe(Evidence.SNOOPED_CAMP);
        t.observe(Evidence.KNEW_THE_UNTOLD);
        t.observe(Evidence.FOLLOWING_ME);
        t.decay(5);
        Theory u = new Theory();
        // Loading the saved array must reproduce the save, the description, the last grave reason
        // and the freshness.
        u.load(t.save());
        assertArrayEquals(t.save(), u.save());
        assertEquals(t.describe(), u.describe());
        assertEquals(t.lastGrave(), u.lastGrave());
        assertEquals(t.hardEvidenceFresh(), u.hardEvidenceFresh());
        Theory blank = new Theory();
        // An empty array loads as a Theory identical to a new one.
        blank.load(new double[0]);
        assertArrayEquals(new Theory().save(), blank.save());
    }
}
