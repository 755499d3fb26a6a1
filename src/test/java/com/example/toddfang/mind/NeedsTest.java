// Tests of Needs: hunger rising, the threshold and eating.
package com.example.toddfang.mind;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NeedsTest {
    @Test
    void hunger() {
        Needs n = new Needs();
        assertFalse(n.hungry());
        double v = n.value();
        n.tick(1);
        assertTrue(n.value() > v);
        while (!n.hungry()) n.tick(1.0 / 60);
        assertEquals(Needs.HUNGRY, n.value(), 0.001);
        // A thousand whole ticks go far past the top, and the value must stay capped at exactly
        // 1.0.
        for (int i = 0; i < 1000; i++) n.tick(1);
        assertEquals(1.0, n.value());
        n.ate();
        assertFalse(n.hungry());
        assertEquals(0, n.value());
    }
}
