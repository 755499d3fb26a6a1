/*
 * Tests for ChaseStamina: drain by chased sprinting and jumps, recovery, exhaustion, and the
 * stumble and fall thresholds with the lying window of a FALL.
 */
package com.example.toddfang.chase;

import static com.example.toddfang.chase.ChaseStamina.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ChaseStaminaTest {
    /** Rolls that never stumble. */
    private static final float NO = 1f;

    @Test
    void drainsOnlyByChasedSprintingAndJumps() {
        ChaseStamina s = new ChaseStamina();
        // The arguments are chased, sprinting, a third flag, then two rolls; a return of 0 means
        // nothing happened that tick.
        for (int i = 0; i < 100; i++) assertEquals(0, s.tick(true, true, true, NO, NO));
        // Drain is linear: 100 sprinting ticks take exactly 100 × SPRINT_DRAIN, with no recovery
        // mixed in.
        assertEquals(1f - 100 * SPRINT_DRAIN, s.value, 1e-4);
        float before = s.value;
        s.tick(false, true, true, NO, NO);   // sprinting with nobody after you: no cost
        s.tick(true, false, true, NO, NO);   // chased but walking: no cost
        // Neither tick drains, so both recover and the value ends above where it was.
        assertTrue(s.value > before);
        before = s.value;
        assertEquals(0, s.jumped());
        assertTrue(s.airborne);
        // A jump charges JUMP_COST at once, chased or not, and returns 0 while stamina lasts.
        assertEquals(before - JUMP_COST, s.value, 1e-6);
        assertEquals(0, s.landed(NO, NO));
        assertFalse(s.airborne);
    }

    @Test
    void recoversFasterWhenNotChased() {
        ChaseStamina free = new ChaseStamina(), walking = new ChaseStamina(), still = new ChaseStamina();
        free.value = walking.value = still.value = 0.5f;
        for (int i = 0; i < 10; i++) {
            free.tick(false, false, true, NO, NO);
            walking.tick(true, false, true, NO, NO);
            still.tick(true, false, false, NO, NO);
        }
        assertEquals(0.5f + 10 * RECOVER, free.value, 1e-4);
        // Chased with the third flag false recovers more than chased and walking, but less than
        // not being chased at all.
        assertTrue(free.value > still.value && still.value > walking.value && walking.value > 0.5f);
        free.value = 0.999f;
        free.tick(false, false, false, NO, NO);
        // Recovery is capped: 0.999 plus one tick lands on exactly 1f.
        assertEquals(1f, free.value);
    }

    @Test
    void runningDryExhaustsUntilRecovered() {
        ChaseStamina s = new ChaseStamina();
        int spent = 0, ticks = 0;
        while (!s.exhausted && ticks++ < 1000) spent = s.tick(true, true, true, NO, NO);
        assertEquals(2, spent);
        // From full to empty takes about 1/SPRINT_DRAIN ticks, give or take one: a drain of 0.01
        // would take about 100.
        assertEquals(Math.round(1f / SPRINT_DRAIN), ticks, 1);
        assertEquals(0f, s.value);
        assertTrue(s.stumbleTicks > 0);
        // Emptying the bar also starts a stumble, which slows more (-0.4) than exhaustion alone
        // (-0.3 once the stumble ends); not sprinting gives 0.
        assertEquals(-0.4f, s.speed(true, true)); // stumbling while spent
        while (s.stumbleTicks > 0) s.tick(true, true, true, NO, NO);
        assertEquals(-0.3f, s.speed(true, true));
        assertEquals(0f, s.speed(false, true));
        // no more drain while exhausted, even if still flagged sprinting
        while (s.exhausted) assertEquals(0, s.tick(true, true, true, NO, NO));
        assertTrue(s.value >= RECOVERED_AT && s.value < RECOVERED_AT + 0.01f);
        assertTrue(s.speed(true, true) > 0f);

        ChaseStamina j = new ChaseStamina();
        j.value = JUMP_COST / 2;
        // Half a jump's cost left: the jump empties the bar and wheezes (2), and the next jump
        // finds it already exhausted.
        assertEquals(2, j.jumped());
        assertTrue(j.exhausted);
        assertEquals(0, j.jumped()); // already spent: no second wheeze
    }

    @Test
    void stumblesAndFallsOnlyBelowTheirThresholds() {
        ChaseStamina s = new ChaseStamina();
        s.value = STUMBLE_BELOW;
        // Exactly at the threshold there is no stumble, even with a roll of 0: the test is
        // strictly below.
        assertEquals(0, s.landed(0f, 0f));
        s.value = STUMBLE_BELOW - 0.01f;
        // Just under the threshold a roll of 0.5 misses, so the chance grows with the distance
        // below it.
        assertEquals(0, s.landed(0.5f, 0f)); // chance near the threshold is small
        assertEquals(1, s.landed(0f, 0f));
        assertNotEquals(Variant.FALL, s.stumble);
        assertEquals(s.stumble.ticks, s.stumbleTicks);
        // No new stumble while stumbleTicks still counts down.
        assertEquals(0, s.landed(0f, 0f)); // no new stumble while one plays

        ChaseStamina f = new ChaseStamina();
        f.value = FALL_BELOW;
        // Exactly at FALL_BELOW the player stumbles but does not FALL; 0.01 under it, the stumble
        // is a FALL.
        assertEquals(1, f.landed(0f, 0f));
        assertNotEquals(Variant.FALL, f.stumble);
        f = new ChaseStamina();
        f.value = FALL_BELOW - 0.01f;
        assertEquals(1, f.landed(0f, 0f));
        assertEquals(Variant.FALL, f.stumble);

        ChaseStamina r = new ChaseStamina();
        r.value = 0.1f;
        assertEquals(0, r.tick(true, true, true, NO, 0f));
        // In tick the first roll decides whether the player trips and the second picks the
        // variant: 0.99 gives KNEE here.
        assertEquals(1, r.tick(true, true, true, 0f, 0.99f));
        assertEquals(Variant.KNEE, r.stumble);
        // Full stamina is above both thresholds, so even rolls of 0 do nothing.
        assertEquals(0, new ChaseStamina().tick(true, true, true, 0f, 0f)); // fresh legs never trip
    }

    @Test
    void fallLiesDownAndHoldsAtTheLastLyingTick() {
        int len = Variant.FALL.ticks;
        // lying takes the elapsed ticks (len - stumbleTicks): false at 0, true at 6 and at len-13,
        // false from len-12.
        assertTrue(len > 22);
        assertFalse(lying(0));
        assertTrue(lying(6));
        assertTrue(lying(len - 13));
        assertFalse(lying(len - 12));

        ChaseStamina s = new ChaseStamina();
        s.fall();
        assertEquals(Variant.FALL, s.stumble);
        assertEquals(len, s.stumbleTicks);
        assertEquals(-1f, s.speed(true, true));
        // Just after fall() the player is still dropping, so there is nothing to hold.
        assertFalse(s.holdFall()); // still dropping
        while (s.stumbleTicks > 14) s.tick(false, false, false, NO, NO);
        assertFalse(s.holdFall()); // lying, but not at the end yet
        // One more tick reaches elapsed len-13, the last lying tick, where holdFall starts
        // returning true.
        s.tick(false, false, false, NO, NO);
        assertTrue(lying(len - s.stumbleTicks));
        // Calling holdFall before each tick keeps the count from moving, so the player stays at
        // the last lying tick for as long as it is called.
        for (int i = 0; i < 50; i++) {
            assertTrue(s.holdFall());
            s.tick(false, false, false, NO, NO);
            assertTrue(lying(len - s.stumbleTicks));
        }
        // A tick without holdFall lets the count run on to len-12, out of the lying window.
        s.tick(false, false, false, NO, NO);
        assertFalse(lying(len - s.stumbleTicks)); // released: the climb back up
        assertFalse(s.holdFall());
    }
}
