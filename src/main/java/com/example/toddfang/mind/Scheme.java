/*
 * Picks a strategy for Todd from a snapshot of the situation. pick walks a fixed priority list, so
 * the first rule that matches pre-empts every later one, and several rules fire only on a random
 * roll. choose then applies the static toggles, which are shared mutable state read on every call.
 */
package com.example.toddfang.mind;

/**
 * The strategy vocabulary. A scheme is chosen only while intent is high
 * enough; each scheme can be toggled off.
 */
public enum Scheme {
    /** Lie low, nothing more. */
    WAIT,
    BACKSTAB,
    SLEEP_KNIFE,
    HOME_AMBUSH,
    OPEN_HUNT,
    AFTER_VICTORY,
    ROUTE_AMBUSH,
    SLEEP_ATTACK,
    ARSON;

    /** Debug toggles. */
    public static boolean backstab = true;
    public static boolean sleepKnife = true;
    public static boolean homeAmbush = true;
    public static boolean routeAmbush = true;
    public static boolean sleepAttack = true;
    public static boolean afterVictory = true;
    public static boolean openHunt = true;
    public static boolean arson = true;
    /** Chance, per selection, that SLEEP_KNIFE is picked when it is possible. */
    public static double sleepKnifeChance = 0.2;

    /** Everything the choice may read. */
    public static final class Situation {
        /**
         * Compared with 0.55 to allow any scheme, and with 0.85 (strictly above) to count as
         * desperate.
         */
        public double intent;
        public Theory theory;
        /** Witnesses nearby: nothing but WAIT. */
        public boolean witnesses;
        public boolean playerWeak;
        public boolean playerStrong;
        public boolean seesTodd;
        public boolean knowsHome;
        public boolean playerFarFromHome;
        public boolean night;
        public boolean recentBigKill;
        /** The sleep knife has already been used. */
        public boolean sleepKnifeUsed;
        public int knives;
        public double distance;
        public boolean routeAhead;
        public boolean homeSeen;
        public boolean playerNearHome;
        public boolean arsonReady;
    }

    /**
     * Choose the active scheme, falling back when the pick is toggled off.
     */
    public static Scheme choose(Situation s, Rng rng) {
        // pick always returns a value, and WAIT passes allowed, so a WAIT caused by low intent or
        // witnesses is never replaced.
        Scheme choice = pick(s, rng);
        // Debug toggles may veto a scheme — but WAIT must always offer a
        // floor, so a rig with every scheme off still yields a choice.
        return allowed(choice) ? choice
                : allowed(BACKSTAB) ? BACKSTAB
                : allowed(OPEN_HUNT) ? OPEN_HUNT : WAIT;
    }

    /**
     * Maps each constant to its toggle; the switch has no default, so adding a constant forces a
     * new case here.
     */
    static boolean allowed(Scheme c) {
        return switch (c) {
            case WAIT -> true;
            case BACKSTAB -> backstab;
            case SLEEP_KNIFE -> sleepKnife;
            case HOME_AMBUSH -> homeAmbush;
            case OPEN_HUNT -> openHunt;
            case AFTER_VICTORY -> afterVictory;
            case ROUTE_AMBUSH -> routeAmbush;
            case SLEEP_ATTACK -> sleepAttack;
            case ARSON -> arson;
        };
    }

    private static Scheme pick(Situation s, Rng rng) {
        // Below the intent threshold, nothing happens.
        if (s.intent < 0.55) {
            return WAIT;
        }
        // Witnesses nearby: no acts.
        if (s.witnesses) {
            return WAIT;
        }
        // Right after a big kill, close by.
        if (s.recentBigKill && s.distance < 10.0) {
            return AFTER_VICTORY;
        }
        // A weak player, or a desperate Todd facing a player who is not
        // strong, is hunted in the open.
        final boolean desperate = s.intent > 0.85;
        // Example: at intent 0.9, a player who is neither weak nor strong gives OPEN_HUNT; at
        // intent 0.8 the same player falls through to the later rules.
        if (s.playerWeak || (desperate && !s.playerStrong)) {
            return OPEN_HUNT;
        }
        // Needs an unused knife, at least one knife, Todd unseen and a distance from 9 to 18
        // inclusive; the roll is taken last, only after every other test passes.
        if (!s.sleepKnifeUsed && s.knives > 0 && !s.seesTodd
                && s.distance >= 9.0 && s.distance <= 18.0
                && rng.chance(sleepKnifeChance)) {
            return SLEEP_KNIFE;
        }
        // Reached only when no earlier rule returned; this rule and those below each roll on their
        // own, so a failed roll moves on to the next rule.
        if (s.homeSeen && s.playerNearHome && s.night && rng.chance(0.6)) {
            return SLEEP_ATTACK;
        }
        if (s.knowsHome && s.playerFarFromHome && s.night && rng.chance(0.35)) {
            return HOME_AMBUSH;
        }
        if (s.knowsHome && s.playerFarFromHome && s.arsonReady
                && !s.seesTodd && rng.chance(0.12)) {
            return ARSON;
        }
        if (s.routeAhead && !s.seesTodd && rng.chance(0.45)) {
            return ROUTE_AMBUSH;
        }
        // A null theory skips this rule.
        if (s.theory != null && s.theory.dominant() == Theory.Hyp.MONSTER) {
            return Scheme.BACKSTAB;
        }
        // A strong player is mostly struck from behind, otherwise only watched.
        if (s.playerStrong) {
            // A strong player gets BACKSTAB on a passing chance(0.75) roll and otherwise WAIT, and
            // that WAIT passes allowed unchanged.
            return rng.chance(0.75) ? Scheme.BACKSTAB : Scheme.WAIT;
        }
        // Otherwise: treat the player as prey.
        return rng.chance(0.65) ? Scheme.BACKSTAB : Scheme.OPEN_HUNT;
    }
}
