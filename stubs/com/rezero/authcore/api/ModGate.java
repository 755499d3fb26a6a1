/* Stand-in for authcore's ModGate: a mod's content may target a player unless he carries the tag "authcore.optout.<modId>". */
package com.rezero.authcore.api;

import net.minecraft.server.level.ServerPlayer;

public final class ModGate {
    private ModGate() {}

    public static boolean allows(ServerPlayer p, String modId) { return !p.getTags().contains("authcore.optout." + modId); }
}
