// Tests of Habits: cell keys, guesses from samples and the saved form.
package com.example.toddfang.mind;

import static org.junit.jupiter.api.Assertions.*;

import com.example.toddfang.mind.Habits.Part;
import org.junit.jupiter.api.Test;

/**
 * Tests Habits, which maps positions to cell keys, records through observe where the player is in
 * each part of the day and which cell came before, and answers guesses: the usual cell for a Part,
 * the mine cell, and the cell reached some steps ahead along the recorded route. The four keys lie
 * in a row at z = 300, 50 blocks apart, so each falls in its own cell. The fixture walks the same
 * four-step day ten times.
 */
class HabitsTest {
    private static final int HOME = Habits.keyAt(-40, 300), FIELD = Habits.keyAt(10, 300),
            ROAD = Habits.keyAt(60, 300), MINE = Habits.keyAt(110, 300);

    /** Mornings at home, afternoons in the field, nights down the mine, walking home-road-mine. */
    private static Habits sampled() {
        Habits h = new Habits();
        for (int day = 0; day < 10; day++) {
            // Arguments are the cell, the part, a flag given true only at MINE, a weight (0.6 only
            // on the road) and the previous cell, -1 for none.
            h.observe(HOME, Part.MORNING, false, 1.0, -1);
            h.observe(FIELD, Part.AFTERNOON, false, 1.0, HOME);
            h.observe(ROAD, Part.EVENING, false, 0.6, FIELD);
            h.observe(MINE, Part.NIGHT, true, 1.0, ROAD);
        }
        return h;
    }

    @Test
    void keysAndParts() {
        // Covers the origin, negatives and large values: each cell's center lies within CELL of
        // the point and maps back to the same key.
        for (int[] xz : new int[][] {{0, 0}, {-1, -1}, {-5000, 7000}, {123456, -98765}}) {
            int k = Habits.keyAt(xz[0], xz[1]);
            assertNotEquals(-1, k);
            double[] c = Habits.center(k);
            assertTrue(Math.abs(c[0] - xz[0]) <= Habits.CELL && Math.abs(c[1] - xz[1]) <= Habits.CELL);
            assertEquals(k, Habits.keyAt(c[0], c[1]));
        }
        // 1000 is a morning and 18000 plus three full days of 24000 is still a night, so Part.of
        // wraps by the day.
        assertEquals(Part.MORNING, Part.of(1000));
        assertEquals(Part.NIGHT, Part.of(18000 + 24000 * 3));
    }

    @Test
    void guessesAPlaceByTimeOfDay() {
        Habits h = new Habits();
        assertFalse(h.confident() || h.usual(Part.MORNING).known() || h.mine().known() || h.ahead(HOME, 2).known());
        h = sampled();
        assertTrue(h.confident());
        assertEquals(HOME, h.usual(Part.MORNING).key());
        assertEquals(FIELD, h.usual(Part.AFTERNOON).key());
        assertEquals(1.0, h.usual(Part.AFTERNOON).confidence(), 1e-9);
        assertEquals(MINE, h.mine().key());
        // Three steps from HOME follow FIELD, ROAD, then MINE; from MINE no step was ever
        // recorded, so nothing is known.
        Habits.Guess g = h.ahead(HOME, 3);
        assertTrue(g.known());
        assertEquals(MINE, g.key());
        assertFalse(h.ahead(MINE, 1).known());
        assertEquals(Part.AFTERNOON, h.outingPart(HOME), "ties go to the earlier part");
    }

    @Test
    void saveLoadAndFade() {
        Habits h = sampled();
        Habits u = Habits.load(h.save());
        assertEquals(h.samples(), u.samples(), 1e-6);
        assertEquals(h.describe(), u.describe());
        assertEquals(h.ahead(HOME, 3), u.ahead(HOME, 3));
        assertEquals(h.mine(), u.mine());
        double before = u.samples();
        // Fading scales the sample total by the factor given, here 0.85.
        u.fade(0.85);
        assertEquals(before * 0.85, u.samples(), 1e-6);
        assertEquals(0, Habits.load(new int[0]).samples());
    }
}
