/*
 * Hands Todd over to scripted scenes. Scene code calls viewer, after, approach, hold, drag and
 * place, which set the fields that step reads each tick. step gives control back to the `after`
 * mode when the scene runs past 800 ticks, when the viewer's scene has not been playing for more
 * than 10 ticks, or when there is still no viewer after 40 ticks. Otherwise a drag in progress
 * comes first; if there is none, Todd walks toward `walkTo` until within `stop` and then faces
 * them, with his speed set so he arrives on the scene's schedule.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.chase.ChaseRun;
import com.example.toddfang.scene.Scenes;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.phys.Vec3;

/** Todd guidato da una scena scriptata. */
public final class SceneAct extends Act {
    /**
     * Only this player's Scenes.playing state keeps the act alive.
     */
    @Nullable private ServerPlayer viewer;
    @Nullable private ServerPlayer walkTo;
    /**
     * Stop distance in blocks. `hold` uses 99, so within 99 blocks Todd never moves.
     */
    private double stop;
    /** Tick (scena) in cui dovra' arrivare; -1 = si muove a passo uniforme. */
    private int arriveAt = -1;
    /**
     * A drag is in progress while this is non-null; step then ignores `walkTo`.
     */
    @Nullable private ServerPlayer dragged;
    private Vec3 dragTo;
    /**
     * Consecutive ticks in which the viewer's scene was not playing; it resets as soon as the
     * scene plays again.
     */
    private int notPlaying;
    /**
     * The mode used for every release; it defaults to ROUTINE unless `after` is called.
     */
    private Mode after = Mode.ROUTINE;

    public SceneAct(Todd todd) {
        super(todd);
    }

    @Override
    public void start() {
        todd.setArmed(true);
        todd.setInvisible(false);
    }

    @Override
    protected Mode step() {
        if (age > 800) return done(after, "scene too long: released");
        if (viewer != null) {
            notPlaying = Scenes.playing(viewer) ? 0 : notPlaying + 1;
            if (notPlaying > 10) return done(after, "scene over");
        } else if (age > 40) {
            return done(after, "scene without a viewer");
        }
        if (dragged != null) {
            tickDrag();
            return null;
        }
        ServerPlayer target = walkTo;
        // With no live target, Todd simply stays where he is.
        if (target == null || !target.isAlive()) return null;
        todd.legs.look(target);
        double d = todd.distanceTo(target);
        if (d <= stop) {
            todd.legs.stop();
            // Fermo: si gira a guardarlo in faccia.
            todd.setYRot((float) Math.toDegrees(Math.atan2(-(target.getX() - todd.getX()), target.getZ() - todd.getZ())));
            todd.yBodyRot = todd.yHeadRot = todd.getYRot();
        } else {
            // Passo calcolato per arrivare vicino al giocatore nel tempo della scena.
            double mult = Legs.Pace.WALK.mult * 0.8;
            if (arriveAt > age) {
                // Blocks per tick still needed, with a floor of 0.01 so the square root stays
                // positive.
                double need = Math.max(0.01, (d - stop) / (arriveAt - age));
                // Example: 10 blocks to cover in 100 ticks gives need 0.1, then sqrt(0.1 * 0.454 /
                // 0.98) = 0.215, and 0.215 / 0.32 = 0.67, which is inside the 0.25 to 1.0 clamp.
                mult = Mth.clamp(Math.sqrt(need * 0.454 / 0.98) / 0.32, 0.25, 1.0);
            }
            // Uses the computed multiplier rather than a fixed Pace.
            todd.legs.follow(target, mult, stop);
        }
        return null;
    }

    public void viewer(ServerPlayer player) {
        viewer = player;
    }

    public void after(Mode mode) {
        after = mode;
    }

    public void approach(ServerPlayer target, double stopAt, int arriveInTicks) {
        walkTo = target;
        stop = stopAt;
        // Stored as an absolute act tick; zero or a negative value means a steady pace with no
        // deadline.
        arriveAt = arriveInTicks > 0 ? age + arriveInTicks : -1;
    }

    public void hold(ServerPlayer target) {
        walkTo = target;
        // Beyond 99 blocks step would still walk toward the target.
        stop = 99; // niente passi: resta dov'e' e lo guarda
    }

    /**
     * Trascinamento: Todd si mette accanto al giocatore e si allontana di
     * {@code dist} tirandoselo dietro per {@code ticks} tick.
     */
    public void drag(ServerPlayer target, double dist, int ticks) {
        // Horizontal direction from the player to Todd. If they stand on the same spot, it falls
        // back to the player's facing direction.
        Vec3 away = todd.position().subtract(target.position()).multiply(1, 0, 1);
        if (away.lengthSqr() < 0.001) away = Vec3.directionFromRotation(0, target.getYRot());
        away = away.normalize();
        // Si mette subito a un blocco e mezzo da lui.
        todd.teleportTo(target.getX() + away.x * 1.5, todd.getY(), target.getZ() + away.z * 1.5);
        dragged = target;
        // Worked out after the teleport, so the end point is `dist` blocks beyond Todd's new
        // position.
        dragTo = todd.position().add(away.scale(dist));
        dragUntil = age + ticks;
        // Cleared so that after the drag step idles until scene code calls approach or hold again.
        walkTo = null;
        todd.setArmed(false);
    }

    /**
     * Absolute act tick at which the drag ends.
     */
    private int dragUntil;

    /**
     * Un tick di trascinamento: Todd avanza verso la meta e si tiene il
     * giocatore alle spalle; finito il tempo lo lascia.
     */
    private void tickDrag() {
        ServerPlayer target = dragged;
        // The drag ends on timeout or when the player dies; Todd stops and is armed again.
        if (target == null || !target.isAlive() || age > dragUntil) {
            dragged = null;
            todd.legs.stop();
            todd.setArmed(true);
            return;
        }
        todd.legs.goTo(dragTo, Legs.Pace.SNEAK, 0.3);
        // Lo tiene alle spalle di Todd, un blocco e mezzo indietro, e lo
        // ancora a terra con la sonda: niente salti a mezz'aria.
        Vec3 behind = Vec3.directionFromRotation(0, todd.yBodyRot).scale(-1.5);
        // A point 1.5 blocks behind Todd, taken from his body yaw.
        Vec3 spot = todd.position().add(behind);
        // The probe starts no lower than 0.6 below the player's current height.
        double y = Math.max(spot.y, target.getY() - 0.6);
        // If the ground probe finds a block, its Y replaces the height.
        BlockPos below = Spots.ground(target.level(), BlockPos.containing(spot.x, y, spot.z), 2);
        if (below != null) y = below.getY();
        // Teleports only when the gap is more than 0.02 blocks, the square root of 0.0004. The
        // relative flags with rotation 0, 0 leave the player's own view direction unchanged.
        if (target.position().distanceToSqr(spot.x, y, spot.z) > 0.0004) {
            target.connection.teleport(spot.x, y, spot.z, 0, 0,
                    EnumSet.of(RelativeMovement.X_ROT, RelativeMovement.Y_ROT));
        }
    }

    /** Mette Todd in un punto, girato verso {@code facing}. */
    public void place(Vec3 spot, ServerPlayer facing) {
        todd.teleportTo(spot.x, spot.y, spot.z);
        // The same yaw formula as in step, worked out from the target point instead of Todd's
        // current position.
        float yaw = (float) Math.toDegrees(Math.atan2(-(facing.getX() - spot.x), facing.getZ() - spot.z));
        todd.setYRot(yaw);
        // Body and head get the value wrapped into the range -180 to 180.
        todd.yBodyRot = todd.yHeadRot = Mth.wrapDegrees(yaw);
    }

    @Override
    public void stop() {
        todd.setGlowEyes(false);
        todd.legs.stop();
        // Calls ChaseRun.pin with false for the viewer, if there is one.
        if (viewer != null) ChaseRun.pin(viewer, false);
    }

    @Override
    public String describe() {
        // Reports a drag first, then the walk target, otherwise "still".
        return dragged != null ? "dragging" : walkTo != null ? "towards " + walkTo.getName().getString() : "still";
    }
}
