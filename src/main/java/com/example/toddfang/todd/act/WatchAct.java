/*
 * Runs one watching episode as a per-tick state machine: first walk toward an optional spot, then
 * hang back and look at the marked player, following when they are out of range or out of view,
 * and finally walk off once they come close or stare too long. Each `step` call returns null to
 * keep going, or the mode produced by `done` when the episode ends. The fields `there`, `leaving`
 * and `lookedAt` carry the phase from one tick to the next.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Ti osserva da lontano, oppure va prima dove stai andando e ti aspetta li`.
 * Quando gli arrivi troppo vicino, o lo guardi a lungo, se ne va.
 */
public final class WatchAct extends Act {
    /**
     * Stare counter: it goes up by one on each tick the player sees Todd and down by one
     * otherwise, never below zero.
     */
    private int lookedAt;
    /**
     * Once set, it is never cleared, so every later tick takes the retreat branch.
     */
    private boolean leaving;
    /** Il posto dove andare ad aspettarti, o null per guardarti e basta. */
    @Nullable private final BlockPos at;
    /**
     * Set once Todd reaches `at` or gives up trying; it stays false for good when `at` is null.
     */
    private boolean there;

    /**
     * With no spot, the episode skips the approach phase and starts watching straight away.
     */
    public WatchAct(Todd todd) { this(todd, null); }

    public WatchAct(Todd todd, @Nullable BlockPos at) {
        super(todd);
        this.at = at;
    }

    @Override
    protected Mode step() {
        ServerPlayer p = todd.mark();
        // The time limit is 3200 ticks with a spot to reach and 1800 ticks without one, counted by
        // `age`.
        if (p == null || age > (at != null ? 160 * 20 : 90 * 20)) return done(Mode.ROUTINE, "done watching");

        double d = todd.distanceTo(p);

        if (leaving) {
            // The 40-tick floor keeps Todd walking for at least two seconds before it counts as
            // gone, even if it already starts out of sight.
            if (!todd.seenBy(p, 70) && age > 40) return done(Mode.ROUTINE, "out of your sight");
            // Si allontana in orizzontale, dalla parte opposta alla tua.
            Vec3 a = todd.position().subtract(p.position()).multiply(1.0, 0.0, 1.0).normalize().scale(16.0);
            todd.legs.goTo(todd.position().add(a), Legs.Pace.WALK, 1.0);
            return null;
        }

        // Prima arriva al posto (o ci rinuncia dopo un po').
        if (at != null && !there) {
            // It counts as there within 3 blocks of the spot or when the legs say they have
            // arrived at their goal. After 1000 ticks it stops trying and starts watching from
            // wherever it is.
            boolean close = todd.blockPosition().closerThan(at, 3) || todd.legs.moving() && todd.legs.arrived();
            if (close || age > 1000) there = true;
            else { todd.legs.goTo(at, Legs.Pace.RUN, 1.5); return null; }
        }

        // Arrivato, ma non ti vede: resta fermo e guarda verso di te.
        boolean clear = Spots.sees(todd.level(), todd.getEyePosition(), p.getEyePosition());
        // Once at the spot, Todd waits there instead of following. The 3000-tick check ends the
        // wait if the player never shows up.
        if (there && (d > 70 || !clear)) {
            todd.legs.stop();
            todd.legs.look(p.getEyePosition());
            return age > 60 * 50 ? done(Mode.ROUTINE, "you didn't come this way") : null;
        }

        // Troppo lontano o coperto: ti segue.
        if (d > 70 || !clear) {
            todd.legs.follow(p, Legs.Pace.WALK, 50);
            return null;
        }

        todd.legs.stop();
        todd.legs.look(p);

        // Se lo guardi a lungo, o ti avvicini troppo, se ne va.
        lookedAt = todd.senses.seenByMark ? lookedAt + 1 : Math.max(0, lookedAt - 1);
        if (lookedAt > 40 || d < 28) leaving = true;
        return null;
    }

    @Override
    public String describe() {
        // Ternaries are checked in order, so `leaving` takes priority over the approach phase.
        return leaving ? "leaving" : (at != null && !there) ? "going where you're heading" : "watching you";
    }
}
