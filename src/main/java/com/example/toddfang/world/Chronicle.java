/*
 * Keeps one world-wide record in a static singleton that init builds from an NBT file in the world
 * folder and shutdown saves and clears. Every mutator writes the whole record back to disk at
 * once, so no change waits for shutdown. Pressure rises on each player death and is lowered lazily
 * by decay, which every reader runs first against the current day. Per-player knowledge is a bit
 * mask keyed by the UUID string, and per-chunk instinct is a capped counter keyed by the chunk
 * key's decimal string.
 */
package com.example.toddfang.world;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Fact;

import java.io.File;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * LA CRONACA: la memoria persistente del mondo — morti, pressione, fatti che i giocatori hanno saputo,
 * assenza e ritorno di Todd. Salvata in un file NBT nella cartella del mondo, non nei dati dei giocatori.
 */
public final class Chronicle {
    /**
     * Null before init and after shutdown; deathCount falls back to zero then, and get returns
     * null.
     */
    private static Chronicle INSTANCE;

    private final File file;

    private int deaths;
    /** Sale di uno a ogni morte di un giocatore (al massimo 20) e scende di uno per ogni giorno passato. */
    private int pressure;
    /**
     * Last day decay was applied to; -1 means not yet anchored, and the first decay call adopts
     * the given day without lowering pressure.
     */
    private long pressureDay = -1L;

    /** Finché questo giorno non è arrivato lui non c'è. -1 = presente. */
    private long absentUntilDay = -1L;

    /**
     * Maps each player's UUID string to an int whose set bits are the facts that player has
     * learned.
     */
    private CompoundTag known = new CompoundTag();
    /**
     * Maps a chunk key's decimal string to the deaths counted there, capped at 50.
     */
    private CompoundTag instinct = new CompoundTag();
    private int gen;

    @Nullable
    private CompoundTag stash;
    private boolean returnBandaged;
    /** Giorno della sua morte. -1 = nessuno. */
    private long diedDay = -1L;

    private Chronicle(MinecraftServer server) {
        this.file = new File(server.getWorldPath(LevelResource.ROOT).toFile(), "todd_fang_chronicle.dat");
        load();
    }

    public static void init(MinecraftServer server) {
        INSTANCE = new Chronicle(server);
    }

    public static void shutdown() {
        // Saving before clearing keeps the last state; a second call finds null and does nothing.
        if (INSTANCE != null) INSTANCE.save();
        INSTANCE = null;
    }

    @Nullable
    public static Chronicle get() {
        return INSTANCE;
    }

    public static int deathCount() {
        return INSTANCE == null ? 0 : INSTANCE.deaths;
    }

    public void onPlayerDeath(long day, long chunkKey) {
        // Decay runs before the increment so elapsed days lower the old pressure, not the new
        // death: pressure 3 anchored on day 4, death on day 6, gives 1 and then 2.
        decay(day);
        this.deaths++;
        this.pressure = Math.min(20, this.pressure + 1);
        String k = Long.toString(chunkKey);
        this.instinct.putInt(k, Math.min(50, this.instinct.getInt(k) + 1));
        save();
    }

    /** Pressione attuale, dopo aver applicato il calo dei giorni trascorsi. */
    public int pressure(long day) {
        decay(day);
        return this.pressure;
    }

    private void decay(long day) {
        if (this.pressureDay < 0) this.pressureDay = day;
        if (day > this.pressureDay) {
            // One point per elapsed day, never below zero: pressure 5 anchored on day 10, asked on
            // day 13, becomes 2 and the anchor moves to 13. An earlier day changes nothing.
            this.pressure = (int) Math.max(0, this.pressure - (day - this.pressureDay));
            this.pressureDay = day;
        }
    }

    public int instinct(long chunkKey) {
        return instinct.getInt(Long.toString(chunkKey));
    }

    public void learn(UUID player, Fact fact) {
        String k = player.toString();
        int before = known.getInt(k);
        // A fact already known returns early, so repeated learning causes no disk write. Example:
        // mask 0b0101 with bit 0b0010 becomes 0b0111.
        if ((before & fact.bit()) != 0) return;
        known.putInt(k, before | fact.bit());
        save();
    }

    public int knownEver(UUID player) {
        return known.getInt(player.toString());
    }

    /**
     * Quando torna. -1 = nessuna assenza in corso.
     */
    public long absentUntilDay() {
        return absentUntilDay;
    }
    public void setAbsentUntilDay(long day) {
        this.absentUntilDay = day;
        save();
    }

    public int gen() {
        return gen;
    }
    public int nextGen() {
        // Increments before returning, so the first call on a fresh record returns 1.
        this.gen++;
        save();
        return gen;
    }

    @Nullable
    public CompoundTag stash() {
        return stash;
    }
    public void setStash(@Nullable CompoundTag tag) {
        this.stash = tag;
        save();
    }
    public boolean returnBandaged() {
        return returnBandaged;
    }
    public void setReturnBandaged(boolean bandaged) {
        this.returnBandaged = bandaged;
        save();
    }
    public long diedDay() {
        return diedDay;
    }
    public void setDiedDay(long day) {
        this.diedDay = day;
        save();
    }

    /**
     * Azzera tutta la cronaca — conoscenza, pressione, presenza — e passa alla generazione successiva.
     */
    public void wipe() {
        this.deaths = 0;
        this.pressure = 0;
        this.diedDay = -1;
        this.absentUntilDay = -1;
        // Back to -1 so the next decay re-anchors instead of subtracting days from before the
        // wipe; gen is the only field that is not reset.
        this.pressureDay = -1;
        this.known = new CompoundTag();
        this.instinct = new CompoundTag();
        this.stash = null;
        this.returnBandaged = false;
        this.gen++;
        save();
    }

    public String describe(UUID player, long day) {
        // Goes through pressure(day), so describing also applies pending decay; the known mask
        // prints in binary, one digit per fact bit.
        return "deaths " + deaths
                + ", pressure " + pressure(day)
                + ", you know " + Integer.toBinaryString(knownEver(player))
                + (absentUntilDay >= 0 ? ", away until day " + absentUntilDay : "");
    }

    public void save() {
        try {
            CompoundTag t = new CompoundTag();
            t.putInt("deaths", deaths);
            t.putInt("pressure", pressure);
            t.putLong("pressureDay", pressureDay);
            t.putLong("absentUntilDay", absentUntilDay);
            t.put("known", known);
            t.put("instinct", instinct);
            t.putInt("gen", gen);
            if (stash != null)
                t.put("stash", stash);
            t.putBoolean("returnBandaged", returnBandaged);
            t.putLong("diedDay", diedDay);
            NbtIo.writeCompressed(t, file.toPath());
        } catch (Exception e) {
            // Failures are only logged; the in-memory record is unchanged and the next mutator
            // tries to write again.
            ToddFangMod.LOGGER.warn("[Todd] cronaca non salvata: {}", e.getMessage());
        }
    }

    private void load() {
        try {
            // With no file every field keeps its declared default, as on a new world.
            if (!file.exists()) return;
            CompoundTag t = NbtIo.readCompressed(file.toPath(), NbtAccounter.unlimitedHeap());
            this.deaths = t.getInt("deaths");
            this.pressure = t.getInt("pressure");
            // Day fields check contains because getLong would turn a missing value into 0, a real
            // day, instead of the -1 sentinel.
            this.pressureDay = t.contains("pressureDay") ? t.getLong("pressureDay") : -1L;
            this.absentUntilDay = t.contains("absentUntilDay") ? t.getLong("absentUntilDay") : -1L;
            this.known = t.getCompound("known");
            this.instinct = t.getCompound("instinct");
            this.gen = t.getInt("gen");
            this.stash = t.contains("stash") ? t.getCompound("stash") : null;
            this.returnBandaged = t.getBoolean("returnBandaged");
            this.diedDay = t.contains("diedDay") ? t.getLong("diedDay") : -1L;
        } catch (Exception e) {
            // An unreadable file is only logged; fields assigned before the failure keep the
            // values read, the rest their defaults.
            ToddFangMod.LOGGER.warn("[Todd] cronaca illeggibile: {}", e.getMessage());
        }
    }
}
