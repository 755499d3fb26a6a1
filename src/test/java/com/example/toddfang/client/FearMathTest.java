/*
 * Tests for FearMath: the threat a Todd poses by mode, form and distance, which threats are open
 * to the fear, and that the shader's three looks share out the fear.
 */
package com.example.toddfang.client;

import static org.junit.jupiter.api.Assertions.*;

import com.example.toddfang.todd.Mode;
import org.junit.jupiter.api.Test;

class FearMathTest {
    @Test
    void threatByModeAndForm() {
        assertEquals(1f, FearMath.threat(false, Mode.HUNT, false, 3f));
        assertTrue(FearMath.threat(false, Mode.HUNT, false, 20f) > FearMath.threat(false, Mode.WATCH, false, 20f));
        assertTrue(FearMath.threat(false, Mode.WATCH, false, 20f) > FearMath.threat(false, Mode.ROUTINE, false, 20f));
        assertTrue(FearMath.threat(false, Mode.ROUTINE, false, 20f) > FearMath.threat(false, Mode.COMPANION, false, 20f));
        for (Mode m : Mode.values()) {
            float t = FearMath.threat(false, m, false, 3f);
            assertTrue(t > 0f && t <= 1f, m.name());
            assertEquals(1f, FearMath.threat(true, m, false, 3f), m.name());  // the wolf is the wolf
            assertEquals(1f, FearMath.threat(false, m, true, 3f), m.name());  // and so is turning into it
        }
    }

    @Test
    void threatFadesWithDistance() {
        assertEquals(1f, FearMath.threat(false, Mode.HUNT, false, FearMath.NEAR));
        float prev = 2f;
        for (float d = FearMath.NEAR; d <= FearMath.FAR; d += 4f) {
            float t = FearMath.threat(false, Mode.HUNT, false, d);
            assertTrue(t < prev);
            prev = t;
        }
        assertEquals(0f, FearMath.threat(false, Mode.HUNT, false, FearMath.FAR));
        assertEquals(0f, FearMath.threat(true, Mode.HUNT, false, 100f));
    }

    @Test
    void hiddenSchemesReachOnlyTheHeart() {
        for (Mode m : new Mode[]{Mode.AMBUSH, Mode.SHADOW, Mode.INTERCEPT}) {
            assertFalse(FearMath.open(m, false), m.name());
            assertTrue(FearMath.open(m, true), m.name());
        }
        assertTrue(FearMath.open(Mode.HUNT, false));
        assertTrue(FearMath.open(Mode.WATCH, false));
    }

    @Test
    void easingHeartbeatAndLooks() {
        assertTrue(FearMath.step(0f, 1f) > 1f - FearMath.step(1f, 0f)); // rises faster than it settles
        assertEquals(0.5f, FearMath.step(0.49f, 0.5f));                // never overshoots
        assertTrue(FearMath.bpm(1f) > FearMath.bpm(0f));
        assertEquals(0f, FearMath.heartbeatVolume(0.1f));
        assertEquals(1f, FearMath.heartbeatVolume(1f));
        float[] w = FearMath.looks(0.8f, 0.5f, 0.25f);
        assertEquals(0.8f, w[0] + w[1] + w[2], 1e-6);
        assertArrayEquals(new float[]{0.8f, 0f, 0f}, FearMath.looks(0.8f, 0f, 0f));
        assertEquals(0.8f, FearMath.looks(0.8f, 1f, 1f)[2], 1e-6); // embers win over flesh
    }
}
