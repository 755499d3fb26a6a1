/*
 * Moves Todd away from his mark. With `vanish`, he sneaks off and removes himself from the world.
 * start chooses the destination: a spot out of the player's sight, otherwise the camp. Unless
 * vanishing, it also asks Episodes for an exit style, based on the last episode, the intent phase,
 * whether he has a camp, whether he is threatened, and the script. step then plays that style out
 * each tick: RESUME only glances at the player, WATCH_THEN_GO stands until unseen, TO_CAMP stops
 * once to look back, WAVE waves, and HURRY jogs. Time limits end the act in every case.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Episodes;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Senses;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Loop;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class LeaveAct extends Act {
    /**
     * Fixed at construction; it changes the pace, the end condition and whether the act ends in
     * discard or in ROUTINE.
     */
    private final boolean vanish;
    /**
     * May stay null when there is neither an out-of-sight spot nor a camp; step then walks
     * straight away from the player.
     */
    private BlockPos goal;
    /**
     * SILENT remains in place when vanishing or when there is no mark.
     */
    private Episodes.Exit exit = Episodes.Exit.SILENT;
    /**
     * Consecutive ticks in which the player has not seen him, used only while he stands and
     * watches.
     */
    private int unseenFor;
    /** Da quale tick "si volta a guardare indietro" (-1 = mai). */
    private int lookBackAt = -1;
    /**
     * Once set true it is never set back to false.
     */
    private boolean walking = true;

    public LeaveAct(Todd todd, boolean vanish) {
        super(todd);
        this.vanish = vanish;
    }

    @Override
    public void start() {
        todd.setArmed(false);
        ServerPlayer player = todd.mark();
        if (player != null) {
            // Searched from Todd's current position with the arguments 30 and 48.
            goal = Spots.outOfSight((ServerLevel) todd.level(), player, todd.position(), 30, 48);
        }
        if (goal == null && todd.camp != null) goal = todd.camp;
        if (player != null && !vanish) {
            Senses s = todd.senses;
            // The player counts as threatening if they are aiming, or are armed and within 5
            // blocks.
            boolean threatened = s.markAiming || (s.markArmed && s.dist < 5);
            Bond bond = Bond.of(player);
            Intent.Phase phase = bond.intent.phase();
            // Il copione puo' dire come si congeda secondo chi sei, se vuole.
            exit = Episodes.exit(todd.director.lastEpisode(), phase, todd.camp != null, threatened,
                    Loop.script((ServerLevel) todd.level(), Loop.key("leave"), bond.talks));
            if (exit == Episodes.Exit.TO_CAMP) {
                goal = todd.camp;
                // Si ferma a meta' percorso per voltarsi a guardarti.
                lookBackAt = 50 + todd.getRandom().nextInt(50);
            }
            // These two styles begin standing still; every other style walks from the first tick.
            walking = exit != Episodes.Exit.WATCH_THEN_GO && exit != Episodes.Exit.RESUME;
        }
    }

    @Override
    protected Mode step() {
        ServerPlayer player = todd.mark();
        // && binds tighter than ||, so this reads: no mark, or (not seen within 60 and more than
        // 24 blocks away).
        boolean goneOut = player == null || !todd.seenBy(player, 60) && todd.distanceTo(player) > 24;
        // A vanish ends once he has been out of the player's way after 60 ticks, or after 800
        // ticks in any case.
        if (vanish && (goneOut && age > 60 || age > 800)) {
            // Finta morte: sparisce dal mondo.
            ToddFangMod.LOGGER.info("[Todd] sparisce (finta morte): tornera' bendato");
            todd.discard();
            return null;
        }
        // Walking away ends after 600 ticks, or sooner once he is out of the player's way after
        // 100 ticks.
        if (!vanish && (age > 20 * 30 || (goneOut && age > 100))) {
            return done(Mode.ROUTINE, "he left");
        }
        if (exit == Episodes.Exit.RESUME) {
            // Non se ne va: ti guarda un attimo e riprende quello che faceva.
            if (player != null) todd.legs.look(player);
            // Returns to ROUTINE at age 25, after about a second of watching.
            return age > 24 ? done(Mode.ROUTINE, "back to what he was doing") : null;
        }
        if (!walking) {
            // Fermo a guardarti: riprende il cammino quando non lo vedi piu' da un
            // po', o comunque dopo 300 tick.
            if (player != null) todd.legs.look(player);
            // A single tick of being seen puts the count back to zero.
            unseenFor = player != null && todd.seenBy(player, 40) ? 0 : unseenFor + 1;
            // Needs 16 unseen ticks in a row.
            walking = unseenFor > 15 || age > 300;
            return null;
        }
        // The exact-tick check makes the wave happen only once.
        if (exit == Episodes.Exit.WAVE && age == 14) {
            todd.playAction(Todd.Action.WAVE);
        }
        // The pause lasts 24 ticks. With lookBackAt 70 he stands and stares during ticks 70 to 93,
        // then walks on. Only TO_CAMP sets it.
        if (lookBackAt >= 0 && age >= lookBackAt && age < lookBackAt + 24 && player != null) {
            todd.legs.stop();
            todd.legs.look(player);
            return null;
        }
        Legs.Pace pace = vanish ? Legs.Pace.SNEAK
                : exit == Episodes.Exit.HURRY ? Legs.Pace.JOG : Legs.Pace.STROLL;
        if (goal != null) {
            todd.legs.goTo(goal, pace, 2.0);
        } else if (player != null) {
            // Aims 10 blocks directly away from the player, recomputed each tick, so the target
            // moves as the player moves.
            todd.legs.goTo(todd.position().add(todd.position().subtract(player.position()).normalize().scale(10)), pace, 1);
        }
        return null;
    }

    @Override
    public String describe() {
        return vanish ? "vanishes" : "leaving (" + exit + ")";
    }
}
