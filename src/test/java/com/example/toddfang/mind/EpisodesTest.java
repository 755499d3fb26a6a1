// Tests of Episodes: raw and keep-away windows, exits and the saved form.
package com.example.toddfang.mind;

import static org.junit.jupiter.api.Assertions.*;

import com.example.toddfang.mind.Episodes.Exit;
import com.example.toddfang.mind.Episodes.Kind;
import org.junit.jupiter.api.Test;

/**
 * Exercises Episodes, which records a happened Kind with an Rng, reports raw and keepsAway while
 * that episode's window lasts, counts it down through tick, and can be cleared or saved to and
 * loaded from an array.
 */
class EpisodesTest {
    @Test
    void episodesKeepHimAway() {
        Episodes e = new Episodes();
        assertFalse(e.raw() || e.keepsAway(false) || e.keepsAway(true));
        e.happened(Kind.AMBUSH_BLOWN, new Rng(1));
        assertTrue(e.raw());
        assertTrue(e.keepsAway(false));
        assertTrue(e.keepsAway(true), "caught out, he lies low even when lethal");
        // 1200 ticks times awayMax ends the window whatever length the Rng drew.
        e.tick(1200 * Kind.AMBUSH_BLOWN.awayMax);
        assertFalse(e.raw() || e.keepsAway(false));

        e.happened(Kind.RAN_AWAY, new Rng(2));
        assertTrue(e.keepsAway(false));
        // Unlike a blown ambush, running away keeps him away only when the flag passed is false.
        assertFalse(e.keepsAway(true));
        e.clear();
        assertFalse(e.raw() || e.keepsAway(false));
    }

    @Test
    void exits() {
        // Over 50 seeds and every phase: with no episode TO_CAMP is never picked, and with both
        // flags true the exit is always HURRY.
        for (int s = 0; s < 50; s++)
            for (Intent.Phase ph : Intent.Phase.values()) {
                assertNotEquals(Exit.TO_CAMP, Episodes.exit(null, ph, false, false, new Rng(s)));
                assertEquals(Exit.HURRY, Episodes.exit(null, ph, true, true, new Rng(s)));
            }
        assertEquals(Exit.WATCH_THEN_GO, Episodes.exit(Kind.WALKED_OUT, Intent.Phase.FRIEND, true, false, new Rng(0)));
    }

    @Test
    void saveLoadRoundTrip() {
        Episodes e = new Episodes();
        e.happened(Kind.SHADOW_CAUGHT, new Rng(5));
        e.tick(600);
        Episodes f = new Episodes();
        // Loading a saved form after 600 ticks keeps the window running, and a blank save loads to
        // no episode.
        f.load(e.save());
        assertArrayEquals(e.save(), f.save());
        assertTrue(f.raw() && f.keepsAway(true));
        Episodes blank = new Episodes();
        blank.load(new Episodes().save());
        assertFalse(blank.raw());
    }
}
