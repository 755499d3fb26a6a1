/*
 * Builds deterministic random generators from the world seed and a key, differing in which extra
 * inputs they mix in: the overworld day clock, the death count, or an explicit counter.
 */
package com.example.toddfang.world;

import com.example.toddfang.mind.Rng;

import java.util.Arrays;
import java.util.Comparator;

import net.minecraft.server.level.ServerLevel;

/**
 * IL GIORNO: generatori casuali deterministici, legati al seme del mondo e all'ora del giorno.
 */
public final class Loop {
    private Loop() {}

  private static long clock(ServerLevel level) {
        // L'ora del giorno dell'overworld, in secondi.
        return level.getServer().overworld().getDayTime() / 20L;
    }

    /**
     * Piano: seme, ora, chiave e, se ci sono state morti, il loro numero.
     */
    public static Rng plan(ServerLevel level, long key) {
        int d = Chronicle.deathCount();
        // With no deaths the fourth input is 0; each death count mixes to its own value, so plans
        // shift after every death.
        return Rng.of(level.getSeed(), clock(level), key, d == 0 ? 0L : Rng.mix(20903L, d));
    }

    /**
     * Comportamento: non dipende dalle morti e cambia ogni minuto.
     */
    public static Rng friendly(ServerLevel level, long key) {
        // Dividing seconds by 60 keeps the same generator for a whole minute of day time.
        return Rng.of(level.getSeed(), clock(level) / 60L, key);
    }

    /**
     * Copione: solo seme, chiave e conteggio, senza ora né morti.
     */
    public static Rng script(ServerLevel level, long key, long count) {
        return script(level.getSeed(), key, count);
    }

    public static Rng script(long worldSeed, long key, long count) {
        return Rng.of(worldSeed, key, count);

    }

    /**
     * L'elemento numero count di un ordine fissato dal seme: non dipende dall'ordine di partenza dell'array.
     */
    public static String nth(String[] pool, long worldSeed, long key, long count) {
        String[] order = pool.clone();
        // Sorting by a seed-dependent hash of each string gives the same order for the same
        // contents whatever order they arrive in.
        java.util.Arrays.sort(order, Comparator.comparingLong(s -> Rng.mix(worldSeed ^ key, s.hashCode())));
        // floorMod wraps any count into range, negatives too: with four entries, -1 picks the
        // last; an empty pool throws on the modulus.
        return order[Math.floorMod(count, order.length)];
    }

    public static long key(String s) {
        // Polynomial string hash in long arithmetic with wrapping overflow, so the same text
        // always yields the same key.
        long h = 1125899906842597L;
        for (int i = 0; i < s.length(); i++)
            h = 31 * h + s.charAt(i);
        return h;
    }
}
