/* Stand-in for authcore's FiguraCompat: whether a Figura avatar hides a player's vanilla arms or legs; Figura is not loaded here, so never. */
package com.rezero.authcore.client;

import net.minecraft.client.player.AbstractClientPlayer;

public final class FiguraCompat {
    private FiguraCompat() {}

    public static boolean hidesArms(AbstractClientPlayer p) { return false; }

    public static boolean hidesLegs(AbstractClientPlayer p) { return false; }
}
