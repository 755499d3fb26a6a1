// Tests of Survival.decide: the save as wolf, fake death or none.
package com.example.toddfang.mind;

import static org.junit.jupiter.api.Assertions.*;

import com.example.toddfang.mind.Survival.Outcome;
import com.example.toddfang.mind.Theory.Hyp;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SurvivalTest {
    /**
     * wolf and fakeDeath are static switches shared across tests, so their values are kept here
     * and restored after each test.
     */
    private final boolean wolf = Survival.wolf, fake = Survival.fakeDeath;

    @AfterEach
    void restore() {
        Survival.wolf = wolf;
        Survival.fakeDeath = fake;
    }

    private static Outcome first(Hyp h) {
        // All five flags false: only the hypothesis and the two switches choose the outcome.
        return Survival.decide(false, false, false, false, false, h);
    }

    @Test
    void outcomes() {
        Survival.wolf = Survival.fakeDeath = true;
        // With both switches on, MONSTER and PREDATOR give WEREWOLF while HARMLESS gives
        // FAKE_DEATH.
        assertEquals(Outcome.WEREWOLF, first(Hyp.MONSTER));
        assertEquals(Outcome.WEREWOLF, first(Hyp.PREDATOR));
        assertEquals(Outcome.FAKE_DEATH, first(Hyp.HARMLESS));
        // Setting any one of the five flags true gives DIES, whatever the hypothesis.
        assertEquals(Outcome.DIES, Survival.decide(false, false, true, false, false, Hyp.MONSTER));
        assertEquals(Outcome.DIES, Survival.decide(false, false, false, false, true, Hyp.MONSTER));
        assertEquals(Outcome.DIES, Survival.decide(false, false, false, true, false, Hyp.SPY));
        assertEquals(Outcome.DIES, Survival.decide(true, false, false, false, false, Hyp.MONSTER));
        assertEquals(Outcome.DIES, Survival.decide(false, true, false, false, false, Hyp.SPY));
        Survival.wolf = false;
        // With wolf off a MONSTER falls back to FAKE_DEATH; with both switches off nothing saves
        // him.
        assertEquals(Outcome.FAKE_DEATH, first(Hyp.MONSTER));
        Survival.fakeDeath = false;
        assertEquals(Outcome.DIES, first(Hyp.HARMLESS));
    }
}
