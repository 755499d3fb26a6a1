/*
 * Tests for the Mode flags the acts and the brain rely on.
 */
package com.example.toddfang.todd;

import static com.example.toddfang.todd.Mode.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ModeTest {
    @Test
    void fifteenModesFitTheSyncedByte() {
        assertEquals(15, values().length);
        assertTrue(values().length <= Byte.MAX_VALUE);
    }

    @Test
    void hostileModes() {
        // hearing lock-in drives the hunt and the search
        assertTrue(HUNT.hostile && SEARCH.hostile && AMBUSH.hostile);
        // an approach must meet closed doors; talkers and visitors are not out to hurt
        for (Mode m : new Mode[]{ROUTINE, APPROACH, TALK, WATCH, VISIT, LEAVE, FLEE, COMPANION, SHADOW, INTERCEPT})
            assertFalse(m.hostile, m.name());
    }

    @Test
    void onlyRoutineAndShadowLetTheBrainDecide() {
        for (Mode m : values()) assertEquals(m == ROUTINE || m == SHADOW, m.calm(), m.name());
    }

    @Test
    void armedDefaultsAndEncounters() {
        assertTrue(HUNT.armed && SEARCH.armed);
        // acts that leave the flag to the mode
        assertFalse(FLEE.armed || WATCH.armed || TRANSFORM.armed);
        assertTrue(APPROACH.meets() && TALK.meets() && HUNT.meets() && COMPANION.meets());
        assertFalse(WATCH.meets() || ROUTINE.meets() || SHADOW.meets() || LEAVE.meets());
    }
}
