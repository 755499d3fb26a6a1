/*
 * Keeps Todd's state for one player as a single compound under a fixed key in that player's
 * persistent data. Each call to of builds a fresh Bond from the tag, using defaults for missing
 * keys. Nothing is written back until save is called with the player, so a caller that changes
 * fields must save afterwards. observe is the one path here that loads, updates the theory, saves
 * and may then trigger an opinion. The rest are field helpers and the long-array conversions for
 * the theory.
 */
package com.example.toddfang.world;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Episodes;
import com.example.toddfang.mind.Fact;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Pacing;
import com.example.toddfang.mind.Rng;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.todd.Opinion;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Everything Todd knows about one player, kept on that player: his theory of
 * who they are, his read of their intent, and his memory of their pacing.
 *
 * <p>Stored in the player's persistent data, so it travels with the player.
 */
public final class Bond {

  /**
   * This key holds the whole record, and carryOver and wipe act on it as well.
   */
  private static final String ROOT = "ToddBond4";

  public final Theory theory = new Theory();
  public final Intent intent = new Intent();
  public final Pacing pacing = new Pacing();

  /** Whether Todd has met this player. */
  public boolean met;
  /** How many times they've talked. */
  public int talks;
  /** How long this player has been known, in ticks (1/20 s). */
  public long knownTicks;
  /** Bit set of the facts already told to this player (see Fact). */
  public int told;
  /** Whether this player has used his save. Persists within the save. */
  public boolean saveUsed;
  /** Whether this player has used his sleep grant. Persists within this save. */
  public boolean sleepKnifeUsed;
  /** Whether Todd is due to return bandaged. */
  public boolean bandagedReturnDue;
  /** Where Todd chose to live, around this player. */
  @Nullable public BlockPos home;
  /** Day the player killed him, or -1. Persists. */
  public long killedDay = -1L;
  /** Day of the last arson tied to this player, or -100. Persists. */
  public long arsonDay = -100L;
  /** Cooldown before he says what he knows again. */
  public int knowsCooldown;
  /** Cooldown before he voices another opinion; set to 60 when he does. */
  public int opinionCooldown;
  /** The episodes he remembers with this player (see Episodes). Persists. */
  public final Episodes episodes = new Episodes();
  /**
   * Named booleans and per-key counters are kept as open tag sets, so a new key needs no new
   * field.
   */
  private CompoundTag flags = new CompoundTag();
  private CompoundTag said = new CompoundTag();

  private Bond() {}

  /** Whether the named flag is set. */
  public boolean flag(String key) {
    // A missing key reads as false.
    return flags.getBoolean(key);
  }

  /**
   * Returns how many times this key has been used so far, and counts one more.
   */
  public int nextSaid(String key) {
    // A missing key reads as 0: the first call returns 0 and stores 1, and the next returns 1.
    int n = said.getInt(key);
    said.putInt(key, n + 1);
    return n;
  }

  public void setFlag(String key, boolean v) {
    flags.putBoolean(key, v);
  }

  /** Records that this fact has been told to the player, here and in the Chronicle. */
  public void tell(ServerPlayer player, Fact fact) {
    // Here told changes only in memory. The Chronicle learns the fact at once, but the bond itself
    // still needs save.
    told |= fact.bit();
    var chronicle = Chronicle.get();
    if (chronicle != null) chronicle.learn(player.getUUID(), fact);
  }

  /** Whether this fact has already been given to this player. */
  public boolean told(Fact fact) {
    return fact.in(told);
  }

  /** Takes note of a piece of evidence and saves it — folds it into the theory. */
  public static void observe(ServerPlayer player, Theory.Evidence evidence) {
    observe(player, evidence, null);
  }

  /**
   * Folds a piece of evidence into the theory. When a line is given, or when his
   * leading theory or suspicion band changes and the cooldown allows, he voices an opinion.
   */
  public static void observe(
      ServerPlayer player,
      Theory.Evidence evidence,
      @Nullable String line) {
    var bond = of(player);
    // Suspicion and the leading hypothesis are sampled before and after the update so that a
    // change can be detected.
    int beforeSus = bond.theory.suspicion();
    Theory.Hyp beforeDom = bond.theory.dominant();
    double weight = bond.theory.observe(evidence);
    int afterSus = bond.theory.suspicion();
    Theory.Hyp afterDom = bond.theory.dominant();
    // Movement within a band stays quiet: going from 40 to 55 stays in band 1, while going from 30
    // to 40 crosses out of band 0.
    boolean change = afterDom != beforeDom || band(beforeSus) != band(afterSus);
    // A given line always speaks, ignoring the cooldown, and it also resets the cooldown to 60.
    boolean speaksNow = line != null || (change && bond.opinionCooldown <= 0);
    if (speaksNow) bond.opinionCooldown = 60;
    // The bond is saved before the opinion runs, so anything that reads it then already sees the
    // new evidence.
    bond.save(player);
    ToddFangMod.LOGGER.info("[Todd] prova {} (x{}) su {} (sospetto {} -> {}; {})",
        evidence, Math.round(weight * 100.0) / 100.0,
        player.getName().getString(), beforeSus, afterSus, bond.theory.describe());
    if (speaksNow)
      Opinion.changed(player, beforeDom, afterDom, afterSus > beforeSus, evidence, line);
  }

  private static int band(int suspicion) {
    // Below 35 is band 0, 35 to 59 is band 1, and 60 or more is band 2.
    return suspicion < 35 ? 0 : (suspicion < 60 ? 1 : 2);
  }

  public static Bond of(Player p) {
    Bond b = new Bond();
    // A player with no record gets an empty compound, so every field takes its default.
    CompoundTag t = p.getPersistentData().getCompound(ROOT);
    if (t.contains("theory")) b.theory.load(toDoubles(t.getLongArray("theory")));
    b.intent.set(t.getDouble("intent"));
    if (t.contains("pacing")) b.pacing.load(t.getLongArray("pacing"));
    b.met = t.getBoolean("met");
    b.talks = t.getInt("talks");
    b.knownTicks = t.getLong("known");
    b.told = t.getInt("told");
    b.saveUsed = t.getBoolean("saveUsed");
    b.sleepKnifeUsed = t.getBoolean("sleepUsed");
    b.bandagedReturnDue = t.getBoolean("bandaged");
    b.home = t.contains("home")
        ? BlockPos.of(t.getLong("home")) : null;
    // A plain getLong would return 0 for a missing key, and 0 is a real day, so the missing cases
    // get -1 and -100 explicitly.
    b.killedDay = t.contains("killedDay") ? t.getLong("killedDay") : -1L;
    b.arsonDay = t.contains("arsonDay") ? t.getLong("arsonDay") : -100L;
    b.flags = t.getCompound("flags");
    b.said = t.getCompound("said");
    b.knowsCooldown = t.getInt("knowsCd");
    b.opinionCooldown = t.getInt("opinionCd");
    if (t.contains("episodes")) b.episodes.load(t.getLongArray("episodes"));
    return b;
  }

  public void save(Player p) {
    CompoundTag t = new CompoundTag();
    t.put("theory", new LongArrayTag(toLongs(theory.save())));
    t.putDouble("intent", intent.value());
    t.put("pacing", new LongArrayTag(pacing.save()));
    t.putBoolean("met", met);
    t.putInt("talks", talks);
    t.putLong("known", knownTicks);
    t.putInt("told", told);
    t.putBoolean("saveUsed", saveUsed);
    t.putBoolean("sleepUsed", sleepKnifeUsed);
    t.putBoolean("bandaged", bandagedReturnDue);
    // A null home writes no key, which of reads back as null.
    if (home != null) t.putLong("home", home.asLong());
    t.putLong("killedDay", killedDay);
    t.putLong("arsonDay", arsonDay);
    t.put("flags", flags);
    t.put("said", said);
    t.putInt("knowsCd", knowsCooldown);
    t.putInt("opinionCd", opinionCooldown);
    t.put("episodes", new LongArrayTag(episodes.save()));
    // This replaces the whole record, so any field not written above is lost.
    p.getPersistentData().put(ROOT, t);
  }

  /** How long this bond has existed, in minutes of play. */
  public double knownMinutes() {
    // 1200 ticks make one minute at 20 ticks per second, so 3600 ticks gives 3.0.
    return knownTicks / 1200.0;
  }

  /**
   * Clears his suspicion, intent and episodes, gives the save back, and restarts the pacing.
   */
  public void forgive(Rng rng) {
    theory.forgive();
    intent.set(0);
    episodes.clear();
    saveUsed = false;
    pacing.encountered(rng); // restart rhythm baseline.
    // "known"/"met" are kept.
  }

  /**
   * Copies Todd's data about one player (bond, claims, tracks) onto another.
   */
  public static void carryOver(Player from, Player to) {
    // Each key present on the source is deep-copied, so later changes on one player don't reach
    // the other. Keys the source lacks leave the target's values as they were.
    for (String key : new String[] {ROOT, "ToddClaims4", "ToddTracks4"})
      if (from.getPersistentData().contains(key))
        to.getPersistentData().put(key, from.getPersistentData().get(key).copy());
  }

  /** Erases the bond. */
  public static void wipe(Player p) {
    // Only the bond record is removed. The claims and tracks keys that carryOver copies stay.
    p.getPersistentData().remove(ROOT);
  }

  private static long[] toLongs(double[] d) {
    long[] out = new long[d.length];
    for (int i = 0; i < d.length; i++) out[i] = Double.doubleToLongBits(d[i]);
    return out;
  }

  private static double[] toDoubles(long[] l) {
    double[] out = new double[l.length];
    for (int i = 0; i < l.length; i++) out[i] = Double.longBitsToDouble(l[i]);
    return out;
  }
}
