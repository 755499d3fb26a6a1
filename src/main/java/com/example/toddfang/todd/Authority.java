/*
 * Decides whether a player counts as an Authority and whether Todd should steer clear of them. A
 * player qualifies through either of two FirstGeneralBond flags or through any AuthData entry.
 * Every AuthData lookup is wrapped so that any Throwable reads as "not an Authority". avoids needs
 * both Todd's recognition of the player and holds.
 */
package com.example.toddfang.todd;

import com.rezero.authcore.AuthData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * Le Autorità: chi «non si tocca». Cecilus e chiunque abbia dati di Autorità.
 */
public final class Authority {

    private Authority() {}

    /** Cecilus: legame FirstGeneralBond con murasame o masayume attivi. */
    public static boolean cecilus(Player p) {
        CompoundTag fgb = p.getPersistentData().getCompound("FirstGeneralBond");
        // A missing FirstGeneralBond tag reads as an empty compound, so both flags read 0 and the
        // result is false.
        return fgb.getInt("murasame") == 1 || fgb.getInt("masayume") == 1;
    }

    /** Cecilus, o chiunque abbia almeno un dato di Autorità, è una Autorità. */
    public static boolean holds(Player p) {
        if (cecilus(p)) return true;
        try {
            return !AuthData.all(p).isEmpty();
        } catch (Throwable t) {
            return false; // senza il mod non si legge nessuna Autorità
        }
    }

    /** Vero se il giocatore reca l'RBD. */
    public static boolean holdsRbd(Player p) {
        try {
            return AuthData.isRbdHolder(p);
        } catch (Throwable t) {
            return false;
        }
    }

    /** Todd sa chi è il giocatore E questi è una Autorità: va evitato. */
    public static boolean avoids(Todd todd, Player p) {
        // The sense check runs first, so AuthData is queried only for players Todd already
        // recognises.
        return todd.senses.knowsHolder(p.getUUID()) && holds(p);
    }
}
