/*
 * Decides on every tick whether Todd is invisible and applies it through todd.setVeiled. tick
 * resets the per-act state when the director's act changes, then asks procs whether the act, the
 * distance to the mark, running and wolf form allow the veil. It then vetoes that answer if a
 * veiled Todd has been looked at long enough (perceived) or an unveiled Todd is seen right now
 * (watched). spotted and scan last for one act; drop lets acts break the veil early, as the ambush
 * strike does.
 */
package com.example.toddfang.todd;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.todd.act.Act;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Todd's invisibility during hidden acts. It comes on only close to the mark,
 * while not running and not in wolf form, never while a player is watching,
 * and it breaks for the rest of the act once a player has looked at him long
 * enough.
 */
public final class Veil {

    /**
     * Global switch read in tick; false keeps the veil from coming on and removes it on the next
     * tick.
     */
    public static boolean enabled = true;

    /** Minimum dot product between a player's view and the direction to Todd. */
    private static final double CONE = 0.75D;
    private static final double RANGE = 32D;
    /**
     * Maximum distance in blocks to the mark for the veil to come on.
     */
    public static final double PREY = 14D;
    /** Base ticks of sustained sight before Todd is perceived, scaled by distance. */
    private static final int SPOT_TICKS = 100;

    private final Todd todd;
    private Act act;
    /**
     * Sight ticks shared across all players: up one per tick someone is looking, down two per tick
     * nobody is.
     */
    private int scan;
    /** Once spotted, the veil stays off until the act changes. */
    private boolean spotted;

    Veil(Todd todd) {
        this.todd = todd;
    }

    void tick() {
        Act now = todd.director.act();
        // A new act resets the counters, so a spotted veil stays off only for the act in which it
        // was seen.
        if (now != act) {
            act = now;
            spotted = false;
            scan = 0;
        }

        // Running means sprinting, or moving at any leg pace faster than walk.
        boolean running = todd.isSprinting()
                || (todd.legs.moving() && todd.legs.pace().mult > Legs.Pace.WALK.mult);

        ServerPlayer p = todd.mark();
        // No mark, or a mark in another level, gives Double.MAX_VALUE, which always fails the PREY
        // check in procs.
        double distToMark = p == null || p.level() != todd.level() ? Double.MAX_VALUE : p.distanceTo(todd);

        boolean want = enabled && now != null
                && procs(now.hidden(), distToMark, running, spotted, todd.isWerewolf() || todd.isTransforming());
        // The veil can break mid-act when a player looks long enough
        if (want && todd.veiled() && perceived()) {
            ToddFangMod.LOGGER.info("[Todd] stanato: l'hai guardato abbastanza a lungo");
            spotted = true;
            want = false;
        }
        // Never turn invisible while someone is watching
        if (want && !todd.veiled() && watched()) want = false;
        // setVeiled is called only when the state changes, not every tick.
        if (want != todd.veiled()) todd.setVeiled(want);
    }

    public static boolean procs(boolean hiddenAct, double distToMark, boolean running, boolean spotted, boolean wolf) {
        // All five must hold: a hidden act at distance 10, not running, not spotted, in human form
        // gives true; the same at 15 gives false.
        return hiddenAct && distToMark <= PREY && !running && !spotted && !wolf;
    }

    /** True if any non-spectator player within 96 blocks can see Todd. */
    private boolean watched() {
        // The ServerLevel cast means tick must only run on the server side.
        for (ServerPlayer pl : ((ServerLevel) todd.level()).players()) {
            if (pl.isSpectator()) continue;
            if (pl.distanceTo(todd) < 96F && todd.seenBy(pl, 70D)) return true;
        }
        return false;
    }

    /** Breaks the veil immediately and keeps it off for the rest of the act. */
    public void drop() {
        // Setting spotted makes procs refuse until the act changes, so tick will not bring the
        // veil back.
        spotted = true;
        if (todd.veiled()) todd.setVeiled(false);
    }

    /** Counts ticks of a player looking at Todd in line of sight; true once the
     *  count passes the distance-scaled threshold, or if a player is very close. */
    private boolean perceived() {
        boolean seen = false;
        for (ServerPlayer pl : ((ServerLevel) todd.level()).players()) {
            if (pl.isSpectator()) continue;
            double d = pl.distanceTo(todd);
            if (d > RANGE) continue;
            // Within 1.6 blocks a player perceives Todd at once, whatever way they face.
            if (d < 1.6D) return true;
            Vec3 to = todd.getEyePosition().subtract(pl.getEyePosition()).normalize();
            // A dot of at least 0.75 puts Todd within about 41 degrees of the player's view
            // direction.
            if (pl.getViewVector(1F).normalize().dot(to) >= CONE && pl.hasLineOfSight(todd)) {
                seen = true;
                // Farther away takes longer to spot
                if (++scan >= SPOT_TICKS * (0.4D + d / RANGE)) return true;
                break;
            }
        }
        if (!seen) scan = Math.max(0, scan - 2); // looking away decays the count gradually
        return false;
    }
}
