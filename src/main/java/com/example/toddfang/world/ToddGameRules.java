/*
 * Registers a boolean world game rule in the MOBS category, defaulting to true; init() exists only
 * to trigger the static registration.
 */
package com.example.toddfang.world;

import net.minecraft.world.level.GameRules;

/** Game rules registered by the mod. */
public final class ToddGameRules {

    // Whether Todd is active on this world.
    public static final GameRules.Key<GameRules.BooleanValue> ENABLED =
            GameRules.register("toddEnabled", GameRules.Category.MOBS, GameRules.BooleanValue.create(true));

    private ToddGameRules() {
    }

    public static void init() {
        // Touch-load so the rule registers (static init registers the keys).
    }
}
