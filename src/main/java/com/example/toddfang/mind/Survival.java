/*
 * What happens when Todd reaches 0 HP: the bond's one save turns into the wolf or a fake death,
 * chosen by the dominant theory and the two config toggles; otherwise he dies.
 */
package com.example.toddfang.mind;

public final class Survival {
    public static boolean wolf = true;
    public static boolean fakeDeath = true;

    public enum Outcome { DIES, WEREWOLF, FAKE_DEATH }

    private Survival() {}

    /**
     * The save is refused in wolf form, once bandaged (it was already played), when the bond spent
     * it, against damage that bypasses invulnerability and for a creative player.
     */
    public static Outcome decide(boolean werewolf, boolean bandaged, boolean saveUsed,
            boolean bypassesInvulnerability, boolean creative, Theory.Hyp dominant) {
        if (werewolf || bandaged || saveUsed || bypassesInvulnerability || creative) return Outcome.DIES;
        if (wolf && (dominant == Theory.Hyp.PREDATOR || dominant == Theory.Hyp.MONSTER)) return Outcome.WEREWOLF;
        return fakeDeath ? Outcome.FAKE_DEATH : Outcome.DIES;
    }
}
