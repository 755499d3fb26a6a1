// Tests of Rng: determinism and the bounds of its draws.
package com.example.toddfang.mind;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RngTest {
    @Test
    void sameInputsGiveSameSequence() {
        // a and b share their inputs and c differs only in the last, so a and b must match draw
        // for draw while c must differ at least once in twenty.
        Rng a = Rng.of(1, 2, 3), b = Rng.of(1, 2, 3), c = Rng.of(1, 2, 4);
        boolean differs = false;
        for (int i = 0; i < 20; i++) {
            long x = a.nextInt(1 << 30);
            assertEquals(x, b.nextInt(1 << 30));
            differs |= x != c.nextInt(1 << 30);
        }
        assertTrue(differs);
        assertEquals(new Rng(7).nextDouble(), new Rng(7).nextDouble());
        assertEquals(Rng.mix(5, 9), Rng.mix(5, 9));
        // mix is order-sensitive: swapping its two arguments gives another value.
        assertNotEquals(Rng.mix(5, 9), Rng.mix(9, 5));
    }

    @Test
    void drawsStayInBounds() {
        Rng r = new Rng(42);
        boolean lo = false, hi = false;
        for (int i = 0; i < 2000; i++) {
            // between is inclusive at both ends, so over 2000 draws both 30 and 33 must turn up.
            int v = r.between(30, 33);
            assertTrue(v >= 30 && v <= 33);
            lo |= v == 30;
            hi |= v == 33;
            int n = r.nextInt(4);
            assertTrue(n >= 0 && n < 4);
            double d = r.nextDouble();
            assertTrue(d >= 0 && d < 1);
            // chance(0) never passes and chance(1.0) always does.
            assertFalse(r.chance(0));
            assertTrue(r.chance(1.0));
        }
        assertTrue(lo && hi, "both ends are reachable");
        assertEquals(0, r.between(0, 0));
    }
}
