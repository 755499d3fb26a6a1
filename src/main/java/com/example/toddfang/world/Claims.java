/*
 * Records what a player has asserted as timed entries in the player's persistent NBT, one compound
 * per claim name under a single root key. make stores a countdown plus where the player stood and
 * how far from home; tick, called per player, spends one unit of every active countdown and hands
 * each entry to check. check judges a claim only from what Todd perceives now or from recent
 * tracks, and every verdict (lie, truth or drop) removes the entry, so each claim resolves at most
 * once until it is made again.
 */
package com.example.toddfang.world;

import com.example.toddfang.ToddConfig;
import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.todd.Todd;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * GLI IMPEGNI: quello che hai detto gli resta impresso per un tempo limitato, e lo verifica coi sensi
 * che ha in quel momento. Verità, menzogna o niente di verificabile.
 */
public final class Claims {
    private Claims() {}

  private static final String KEY = "ToddClaims4";

    public enum Claim {
        HEADING_HOME   (180),
        NOT_AT_TENT   (40),
        NOTHING_IN_BAG(300),
        WILL_LEAVE   (180),
        /** Un'ora. */
        LIVES_NEARBY (60 * 60);

        /**
         * Starting countdown for the claim, lowered by one on each tick call.
         */
        final int seconds;

        Claim(int seconds) {
            this.seconds = seconds;
        }

        /** Chiave della riga associata all'affermazione. */
        public String line() {
            // Example: NOT_AT_TENT gives claim.not_at_tent; Locale.ROOT keeps the lowercasing
            // independent of the server's locale.
            return "claim." + name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    public static void make(ServerPlayer p, Claim c) {
        if (!ToddConfig.claims.get())
            return;

        // Salva anche dove era e quanto era lontano da casa.
        Bond b = Bond.of(p);
        CompoundTag t = new CompoundTag();
        t.putInt("left", c.seconds);
        t.putDouble("x", p.getX());
        t.putDouble("z", p.getZ());
        // -1 marks an unknown home; the HEADING_HOME expiry test needs d of at least 0 before it
        // can call a lie.
        t.putDouble("d", b.home == null ? -1 : Math.sqrt(b.home.distToCenterSqr(p.position())));
        // Making the same claim again replaces its entry, restarting the countdown and the saved
        // position.
        root(p).put(c.name(), t);
        ToddFangMod.LOGGER.info("[Todd] si segna cosa hai detto: {}", c);

        // Contraddice quanto aveva già detto prima (said_passing)
        if (c == Claim.HEADING_HOME) {
            // The new claim is still recorded; the contradiction is an extra observation on top of
            // it.
            if (b.flag("said_passing"))
                Bond.observe(p, Theory.Evidence.CONTRADICTED, "claim.contradict");
        }
    }

    public static boolean active(Player p, Claim c) {
        // A key holding a tag of another type than a compound does not count as active.
        return root(p).contains(c.name(), Tag.TAG_COMPOUND);
    }

    public static void tick(Todd todd, ServerPlayer p) {
        CompoundTag r = root(p);
        if (r.isEmpty())
            return;

        for (Claim c : Claim.values()) {
            if (!r.contains(c.name(), Tag.TAG_COMPOUND))
                continue;
            CompoundTag t = r.getCompound(c.name());
            // The decremented value is written back before check so a claim that survives keeps
            // counting down; expired is true from the call that reaches zero onward.
            int left = t.getInt("left") - 1;
            t.putInt("left", left);

            check(todd, p, c, t, left <= 0);
        }
    }

    /** Verifica SOLO con ciò che percepisce ora, o con le ultime tracce note. */
    private static void check(Todd todd, ServerPlayer p, Claim c, CompoundTag t, boolean expired) {
        Bond b = Bond.of(p);
        switch (c) {

        // Vero se arriva vicino a casa; falso se a scadenza è molto più lontano di prima
        case HEADING_HOME -> {
            if (b.home == null) {
                drop(p, c);
                return;
            }
            // When Todd cannot see the player, the last known track position stands in; with
            // neither, the claim waits, or is dropped at expiry.
            Vec3 known = todd.senses.toddSees ? p.position() : Tracks.lastKnown(p, 3);
            if (known == null) {
                if (expired)
                    drop(p, c);
                return;
            }
            double homeDist = Math.sqrt(b.home.distToCenterSqr(known));
            // Coming within 20 blocks of home confirms the claim at any time, even before expiry.
            if (homeDist < 20) {
                truth(p, c);
                return;
            }
            if (expired) {
                // A lie needs a known starting distance and an increase of more than 32 blocks:
                // said at 100, found at 140 at expiry is a lie, at 120 it is dropped.
                if (t.getDouble("d") >= 0 && homeDist > t.getDouble("d") + 32)
                    lie(p, c);
                else
                    drop(p, c);
            }
        }

        // A scadenza: falso se è stato vicino al campo di notte
        case NOT_AT_TENT -> {
            if (!expired)
                return;
            if (todd.camp != null && Tracks.wasNearAtNight(p, todd.camp, 20))
                lie(p, c);
            else
                drop(p, c);
        }

        // Falso se lo vede da vicino con qualcosa di valore in mano
        case NOTHING_IN_BAG -> {
            // A close sighting with nothing valuable in either hand proves nothing, so the claim
            // stays open until expiry.
            if (todd.senses.toddSees && todd.senses.dist < 10) {
                boolean armed = valuable(p.getMainHandItem()) || valuable(p.getOffhandItem());
                if (armed) {
                    lie(p, c);
                    return;
                }
            }
            if (expired)
                drop(p, c);
        }

        // Vero alla scadenza
        case WILL_LEAVE -> {
            if (expired)
                truth(p, c);
        }

        // Se conosce la casa: falso se è a più di 300 blocchi da dove lo ha detto
        case LIVES_NEARBY -> {
            if (b.home == null || !b.flag("home_seen")) {
                if (expired)
                    drop(p, c);
                return;
            }
            // Horizontal distance from home to where the claim was made; once home is seen this
            // case settles on the first tick, without waiting for expiry.
            double far = Math.hypot(b.home.getX() - t.getDouble("x"), b.home.getZ() - t.getDouble("z"));
            if (far > 300)
                lie(p, c);
            else
                truth(p, c);
        }
        }
    }

    /** Se l'affermazione è ancora attiva, la smentisce. */
    public static void contradicted(ServerPlayer p, Claim c) {
        // Only an entry still present can be contradicted, so a claim already settled is not
        // judged twice.
        if (active(p, c))
            lie(p, c);
    }

    private static void lie(ServerPlayer p, Claim c) {
        root(p).remove(c.name());
        ToddFangMod.LOGGER.info("[Todd] sa: hai mentito ({})", c);
        Bond.observe(p, Theory.Evidence.CAUGHT_LYING, c.line());
    }

    private static void truth(ServerPlayer p, Claim c) {
        root(p).remove(c.name());
        ToddFangMod.LOGGER.info("[Todd] sa: era vero ({})", c);
        Bond.observe(p, Theory.Evidence.TOLD_TRUTH);
    }

    private static void drop(ServerPlayer p, Claim c) {
        root(p).remove(c.name());
        ToddFangMod.LOGGER.debug("[Todd] non ha potuto verificare: {}", c);
    }

    /** Oggetti incantati o preziosi. */
    static boolean valuable(ItemStack s) {
        // Empty stacks are never valuable; any enchanted item is, whatever its type.
        if (s.isEmpty())
            return false;
        if (s.isEnchanted())
            return true;
        return s.is(Items.DIAMOND)
                || s.is(Items.EMERALD) || s.is(Items.GOLD_INGOT)
                || s.is(Items.NETHERITE_INGOT) || s.is(Items.NETHERITE_SCRAP) || s.is(Items.ANCIENT_DEBRIS)
                || s.is(Items.DIAMOND_SWORD) || s.is(Items.DIAMOND_PICKAXE)
                || s.is(Items.NETHERITE_SWORD) || s.is(Items.NETHERITE_PICKAXE)
                || s.is(Items.DIAMOND_BLOCK) || s.is(Items.GOLD_BLOCK) || s.is(Items.EMERALD_BLOCK)
                || s.is(Items.TOTEM_OF_UNDYING);
    }

    public static String describe(Player p) {
        CompoundTag r = root(p);
        if (r.isEmpty())
            return "none";
        StringBuilder sb = new StringBuilder();
        // Lists remaining units per claim, e.g. HEADING_HOME 179s, in the tag's key order.
        for (String k : r.getAllKeys())
            sb.append(k).append(' ').append(r.getCompound(k).getInt("left")).append("s ");
        return sb.toString().trim();
    }

    public static void wipe(Player p) {
        // Drops the whole root; root recreates an empty compound on the next access.
        p.getPersistentData().remove(KEY);
    }

    private static CompoundTag root(Player p) {
        CompoundTag data = p.getPersistentData();
        // Creates the root lazily; the returned compound is the stored one, so edits to it, such
        // as the countdown in tick, stay in the player's data.
        if (!data.contains(KEY, Tag.TAG_COMPOUND))
            data.put(KEY, new CompoundTag());
        return data.getCompound(KEY);
    }
}
