/*
 * Stand-in for authcore's AuthData: a player's Authority entries and whether he holds Return by
 * Death, read from his entity tags: "authcore.authority.<name>" per Authority, "authcore.rbd" for RBD
 * (so /tag @s add ... sets them).
 */
package com.rezero.authcore;

import java.util.List;

import net.minecraft.world.entity.player.Player;

public final class AuthData {
    private static final String AUTHORITY = "authcore.authority.";

    private AuthData() {}

    public static List<String> all(Player p) {
        return p.getTags().stream().filter(t -> t.startsWith(AUTHORITY)).map(t -> t.substring(AUTHORITY.length())).toList();
    }

    public static boolean isRbdHolder(Player p) { return p.getTags().contains("authcore.rbd"); }
}
