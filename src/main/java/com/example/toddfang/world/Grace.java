/*
 * Keeps per player UUID the game tick at which a granted window ends; active is true strictly
 * before that tick, and a new grant replaces the old end rather than extending it.
 */
package com.example.toddfang.world;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/**
 * LA GRAZIA: finestra di tempo, in tick di gioco, concessa a un giocatore.
 */
public final class Grace {
    private Grace() {}

    private static final Map<UUID, Long> UNTIL = new HashMap<>();
    public static void grant(Player p, int ticks) {
        UNTIL.put(p.getUUID(), p.level().getGameTime() + ticks);
    }

    public static boolean active(Player p) {
        Long u = UNTIL.get(p.getUUID());
        return u != null && p.level().getGameTime() < u;
    }
}
