/*
 * Drives Todd's travel and gaze each tick. Callers set a goal with goTo, follow or steer, and may
 * request a look or facing; tick() then refreshes a followed goal and lets Boating act first.
 * Otherwise it either steers straight with the move control (direct mode) or issues navigation
 * moveTo on a repath timer, straightening the path and pausing at drops. progress() samples
 * position every 10 ticks to drive unstick attempts and step-offs, and aim() applies facing and
 * gaze. Look and face requests are consumed by aim(), so callers must renew them every tick.
 */
package com.example.toddfang.todd;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Todd's movement and gaze.
 *
 * Owns the moveTo/wanted-position/repath/unstick handling in one place.
 *
 * Two modes:
 *  - pathing: a pathfinder drive toward a goal, with repathing, stuck detection,
 *    doors, unstick and step-off.
 *  - direct:  exact per-tick movement (wanted-position) straight at the goal.
 */
public final class Legs {

    /**
     * Movement speeds, applied as the navigation speed multiplier (1.0 = default walk).
     */
    public enum Pace {
        /**
         * Only the mult comparisons matter to the tick: mult at or below WALK counts as calm, and
         * mult at or above RUN is reported to Boating as fast.
         */
        SNEAK(0.55),
        STROLL(0.86),
        WALK(1.0),
        JOG(1.12),
        RUN(1.20),
        SPRINT(1.27);
        public final double mult;
        Pace(double m) { this.mult = m; }
    }

    /** While she stands still, a calm gaze at a person may turn her body at most this far from where the gaze began. */
    private static final float GAZE_BODY = 25f;
    /**
     * Largest vertical gaze offset per block of horizontal distance when calmly
     * looking at a person.
     */
    private static final double GAZE_CHIN = 0.7;

    private final Todd todd;
    private Pace pace = Pace.WALK;
    /**
     * Current speed multiplier; it can differ from pace.mult after follow(Entity, double, double)
     * sets a continuous speed.
     */
    private double mult = pace.mult;
    /** Non-null while a goal is set. */
    @Nullable private Vec3 goal;
    @Nullable private Entity follow;
    /**
     * Arrival radius in blocks; distances are compared against it directly or squared.
     */
    private double stopAt = 1.5;
    private boolean direct;
    private int repathIn; // ticks until next moveTo issue (pathing mode)
    /**
     * Goal used for the last moveTo; a goal that drifts more than 1.5 blocks from it forces an
     * immediate repath.
     */
    private Vec3 lastGoalPathed = Vec3.ZERO;
    /**
     * Position at the last 10-tick progress sample.
     */
    private Vec3 stuckFrom = Vec3.ZERO;
    /**
     * stuckTicks is reset when an unstick succeeds, while sinceProgress resets only on real
     * movement, arrival, hesitating or boating; stuck() and step-off read sinceProgress.
     */
    private int stuckTicks;
    private int sinceProgress;
    @Nullable private Vec3 lookAt;
    @Nullable private Entity lookEntity;
    @Nullable private Vec3 faceAt;
    // Unsticking by stepping: after no progress for a while she asks Spots for a
    // nearby spot to step to.
    @Nullable private Vec3 stepOff;
    private int stepOffTicks;
    private int stepOffReadyAt;
    /**
     * Step-offs used since the last stop(); capped at two.
     */
    private int stepOffs;
    private float gazeFrom; // yaw when the current calm gaze began
    private int gazeTick;   // tick we last set it, so a gap means "new look"

    /** Cleared at the start of every tick. */
    @Nullable public BlockPos doorInTheWay;

    /** Ticks left to stand at a drop and look before stepping off (calm moves only). */
    private int hesitate;
    /** No hesitating again before this tick. */
    private int hesitateReadyAt;
    /** Where she looks while hesitating at a drop. */
    private Vec3 edge = Vec3.ZERO;

    Legs(Todd todd) { this.todd = todd; }

    /**
     * Drive toward a point and report arrival when within `stop` blocks.
     */
    public void goTo(Vec3 p, Pace pace, double stop) {
        follow = null;
        set(p, pace, stop, false);
    }
    public void goTo(BlockPos p, Pace pace, double stop) { goTo(Vec3.atBottomCenterOf(p), pace, stop); }

    /**
     * Follow an entity, re-pathing as it moves, holding within `stop` blocks. The
     * goal keeps updating until the entity dies or leaves her level.
     */
    public void follow(Entity e, Pace pace, double stop) {
        follow = e;
        set(e.position(), pace, stop, false);
    }

    /** Exact per-tick steering toward a point — no pathfinding, no repathing. */
    public void steer(Vec3 p, Pace pace) {
        follow = null;
        set(p, pace, 0.3, true);
    }

    /** Follow at a continuous speed rather than a named pace. */
    public void follow(Entity e, double mult, double stop) {
        follow = e;
        set(e.position(), Pace.WALK, stop, false);
        // Pace is recorded as WALK and mult is then overridden, so pace() reports WALK while the
        // real speed is m.
        setMult(mult);
    }

    private void setMult(double m) {
        // The navigation is only told about a change larger than 0.001, but mult always takes the
        // new value.
        if (Math.abs(m - mult) > 0.001) todd.getNavigation().setSpeedModifier(m);
        mult = m;
    }

    private void set(Vec3 p, Pace pace, double stop, boolean direct) {
        setMult(pace.mult);
        this.pace = pace;
        this.stopAt = stop;
        this.direct = direct;
        // The goal is replaced only if it moves more than 0.01 blocks (1e-4 squared), so tiny
        // updates keep the existing goal object.
        if (goal == null || goal.distanceToSqr(p) > 1e-4) goal = p;
    }

    /** Stop moving and reset stuck tracking. */
    public void stop() {
        goal = null;
        follow = null;
        direct = false;
        stuckTicks = 0;
        sinceProgress = 0;
        stepOffTicks = 0;
        stepOffs = 0;
        // hesitate, stepOffReadyAt, repathIn and lastGoalPathed survive a stop.
        todd.getNavigation().stop();
    }

    // ---- look (independent of travel) ----
    /** Look at a live entity, tracking it. */
    public void look(Entity e) { lookEntity = e; lookAt = null; }
    /** Look at a point. */
    public void look(Vec3 p) { lookAt = p; lookEntity = null; }
    /**
     * Turn her body toward a spot; applied only while she has no goal.
     */
    public void face(Vec3 p) { faceAt = p; }

    /**
     * Toggle crouching in her gait.
     */
    public void crouch(boolean on) { todd.gait.crouch = on; }

    /** Allow sprint jumps. */
    public void sprintJumps(boolean on) { todd.gait.allowSprintJump = on; }

    // ---- state ----
    public boolean moving() { return goal != null; }
    public Pace pace() { return pace; }
    @Nullable public Vec3 goal() { return goal; }
    public boolean arrived() {
        // True with no goal at all, so callers cannot tell "arrived" from "idle" by this alone.
        return goal == null || todd.position().distanceToSqr(goal) <= stopAt * stopAt;
    }
    /** True if she's made no progress for a sustained stretch while trying to move. */
    public boolean stuck() { return sinceProgress > 60; }
    /**
     * True when the current path can't reach the goal and ends more than 2.5 blocks
     * short of it. Never true in direct mode or for a goal in water.
     */
    public boolean unreachable() {
        Path p = todd.getNavigation().getPath();
        if (goal == null || direct || p == null || p.getEndNode() == null) return false;
        if (Boating.wet(todd.level(), goal)) return false;
        // Measured from the bottom centre of the path's end block; a path ending 2 blocks short
        // still counts as reachable.
        return !p.canReach() && Vec3.atBottomCenterOf(p.getEndNode().asBlockPos()).distanceTo(goal) > 2.5;
    }

    // ---- the tick ----
    /** Drive movement: update the goal, handle boats, move, then look. */
    void tick() {
        // Cleared first so the early-return branches below leave it null for this tick.
        doorInTheWay = null;
        if (follow != null) {
            // A followed entity overwrites the goal every tick, bypassing set()'s small-change
            // tolerance.
            if (follow.isAlive() && follow.level() == todd.level()) goal = follow.position();
            else stop(); // gone or in another level
        }
        if (goal == null) {
            if (todd.getVehicle() instanceof Boat) todd.stopRiding(); // leave the boat when idle
            aim();
            return;
        }

        // Boating gets first say; it is told whether a player near the goal is in a boat.
        Player prey = todd.level().getNearestPlayer(goal.x, goal.y, goal.z, 4.0, false);
        // A true result ends the tick, skipping repathing, doors, progress and aim; sinceProgress
        // is reset so boat travel never reads as stuck.
        if (Boating.tick(todd, goal, mult >= Pace.RUN.mult, prey != null && prey.getVehicle() instanceof Boat)) {
            sinceProgress = 0;
            return;
        }

        double d = todd.position().distanceTo(goal);
        if (d <= stopAt) {
            // Navigation stops but the goal stays set, so moving() stays true and arrived()
            // reports true.
            todd.getNavigation().stop();
            sinceProgress = 0;
            aim();
            return;
        }

        // Climb upward when the goal is above her.
        if (todd.onClimbable() && goal.y > todd.getY() + 0.5) {
            // Forces a fixed upward speed of 0.2 and drops horizontal motion, which would carry
            // her off the side of a one-wide ladder she came to along its wall; she faces the goal,
            // so at the top she presses on toward it rather than the way she came.
            todd.setDeltaMovement(0, 0.2, 0);
            todd.setYRot((float) (Mth.atan2(goal.z - todd.getZ(), goal.x - todd.getX()) * (180.0 / Math.PI)) - 90f);
        }

        // Calm walking eases her gait as she nears the stop distance.
        boolean calm = !todd.mode().hostile && mult <= Pace.WALK.mult;
        todd.gait.calm = calm;
        // With stopAt 1.5: d = 2.0 gives 0.25 + 0.4 = 0.65, d = 3.5 gives 1.4 clamped to 1.0, and
        // anything at the stop distance gives the 0.4 floor.
        todd.gait.ease = calm ? (float) Mth.clamp((d - stopAt) / 2.0 + 0.4, 0.4, 1.0) : 1f;

        // Returns before doors, progress and aim, so look requests made this tick are not
        // consumed.
        if (hesitate > 0) {
            // At the ledge: stand still and look at the drop.
            hesitate--;
            sinceProgress = 0;
            todd.getNavigation().stop();
            todd.getLookControl().setLookAt(edge.x, edge.y, edge.z, 30f, 30f);
            return;
        }

        if (stepOffTicks > 0) {
            // Walk to the step-off spot before pathing again.
            stepOffTicks--;
            todd.getNavigation().stop();
            // stepOff is always non-null here because progress() sets it together with
            // stepOffTicks.
            todd.getMoveControl().setWantedPosition(stepOff.x, stepOff.y, stepOff.z, mult);
            // Within about 0.55 blocks (0.3 squared), the step-off ends early.
            if (todd.position().distanceToSqr(stepOff) < 0.3) stepOffTicks = 0;
            aim();
            return;
        }

        if (direct) {
            // Exact movement: steer straight at the goal without pathfinding.
            todd.getNavigation().stop(); // stop nav from fighting our wanted-position moves
            todd.getMoveControl().setWantedPosition(goal.x, goal.y, goal.z, mult);
        } else {
            boolean moved = lastGoalPathed.distanceToSqr(goal) > 2.25;
            boolean done = todd.getNavigation().isDone();
            Path way = todd.getNavigation().getPath();
            // The timer spares a path to somewhere else: unstick's way to a ladder or vine.
            boolean detour = way != null && !way.getTarget().equals(BlockPos.containing(lastGoalPathed));
            // Repath on a timer (faster when hostile), when the goal moved, or when the path finished.
            if (--repathIn <= 0 && !detour || moved || done) {
                todd.getNavigation().moveTo(goal.x, goal.y, goal.z, mult);
                lastGoalPathed = goal;
                repathIn = todd.mode().hostile ? 10 : 30;
            }
            Path cross = todd.getNavigation().getPath();
            boolean wetGoal = Boating.wet(todd.level(), goal);
            // Reads as (in water and (path done or goal wet)) or (goal wet and (path done or path
            // cannot reach)), since && binds tighter than ||.
            if (todd.isInWater() && (todd.getNavigation().isDone() || wetGoal)
                    || wetGoal && (todd.getNavigation().isDone()
                            || (cross != null && !cross.canReach())))
                // In water, or with a water goal the path can't reach: steer straight at the goal.
                {
                todd.getNavigation().stop();
                todd.getMoveControl().setWantedPosition(goal.x, goal.y, goal.z, mult);
                }

            // Runs every 5 ticks rather than every tick, which limits the walkability checks.
            if (todd.tickCount % 5 == 0) straighten();
            // Calm moves pause at drops.
            if (calm) lookBeforeLeaping();
        }
        // Step-off and hesitation ticks return before this, so progress() does not sample while
        // she walks to a step-off spot.
        Mobility.doors(todd, this);
        progress();
        aim();
    }

    /**
     * Skip ahead along the path to the furthest of the next few nodes at her level
     * that she can walk straight to.
     */
    private void straighten() {
        Path p = todd.getNavigation().getPath();
        if (p == null || p.isDone() || !todd.onGround()) return;
        int i = p.getNextNodeIndex();
        // Considers at most the six nodes after the next one.
        int last = Math.min(p.getNodeCount(), i + 7);
        int best = i;
        for (int k = i + 1; k < last; k++) {
            Node q = p.getNode(k);
            // floor(Y + 0.2) treats her as on the block above when she stands within 0.2 of it,
            // for example Y = 63.9 gives 64. The scan stops at the first node off her level or not
            // walkable, so only an unbroken run counts.
            if (q.y != Mth.floor(todd.getY() + 0.2)
                    || !Spots.walkable(todd.level(), todd.position(), Vec3.atBottomCenterOf(q.asBlockPos()))) break;
            best = k;
        }
        if (best > i) p.setNextNodeIndex(best);
    }

    /**
     * When the next path node is a nearby drop of two or more blocks, stop and look
     * at it for a moment before stepping off.
     */
    private void lookBeforeLeaping() {
        Path p = todd.getNavigation().getPath();
        if (p == null || p.isDone() || !todd.onGround() || todd.tickCount < hesitateReadyAt) return;
        Node n = p.getNextNode();
        // Needs the next node at least two blocks below her floor and within 3 blocks (9 squared).
        if (n.y > Mth.floor(todd.getY()) - 2 || todd.distanceToSqr(Vec3.atBottomCenterOf(n.asBlockPos())) > 9) return;
        hesitateReadyAt = todd.tickCount + 300; // ~15s between
        // Pauses for 14 to 29 ticks.
        hesitate = 14 + todd.getRandom().nextInt(16);
        edge = Vec3.atCenterOf(n.asBlockPos());
    }

    /** Detect lack of progress, then try to unstick or step to a nearby spot. */
    private void progress() {
        // Samples only on ticks divisible by 10, so the thresholds below step in units of 10.
        if (todd.tickCount % 10 != 0) return;
        double moved = todd.position().distanceToSqr(stuckFrom);
        stuckFrom = todd.position();
        // Movement of more than 0.5 blocks (0.25 squared) since the last sample counts as
        // progress.
        if (moved > 0.25) {
            stuckTicks = 0;
            sinceProgress = 0;
            return;
        }
        stuckTicks += 10;
        sinceProgress += 10;
        if (stuckTicks >= 20 && goal != null) {
            // A failed unstick leaves stuckTicks at 20 or more, so it is retried at every later
            // sample, while a success waits another 20 ticks.
            if (Mobility.unstick(todd, goal)) stuckTicks = 0;
        }
        // Still no progress: step to a nearby spot from Spots, at most twice until stopped.
        if (sinceProgress >= 40 && goal != null && stepOffs < 2
                && todd.tickCount >= stepOffReadyAt && todd.onGround()) {
            // Set before the search, so a failed search also waits 60 ticks.
            stepOffReadyAt = todd.tickCount + 60; // throttle the search
            BlockPos off = Spots.stepOff(todd.level(), todd.blockPosition(), goal);
            if (off != null) {
                stepOff = Vec3.atBottomCenterOf(off);
                stepOffTicks = 40;
                stepOffs++;
            }
        }
    }

    /** Apply facing and gaze for this tick. */
    private void aim() {
        // Calm attention turns slowly; hostility and werewolf form turn fast.
        boolean calm = !todd.mode().hostile && !todd.isWerewolf();
        boolean person = lookEntity != null && lookEntity.isAlive();

        if (faceAt != null && goal == null) {
            // atan2 gives the angle from the +X axis; subtracting 90 degrees converts it to the
            // entity yaw convention.
            float want = (float) (Mth.atan2(faceAt.z - todd.getZ(), faceAt.x - todd.getX()) * (180.0 / Math.PI)) - 90f;
            // Calmly regarding a person while standing still, the body turns at most
            // GAZE_BODY from where the gaze began.
            if (calm && person) {
                // After a gap, a new look starts from her current yaw.
                if (todd.tickCount - gazeTick > 1)
                    gazeFrom = todd.getYRot();
                gazeTick = todd.tickCount;
                // Example: gazeFrom 10 and want 60 gives 10 + clamp(50, -25, 25) = 35.
                want = gazeFrom + Mth.clamp(Mth.wrapDegrees(want - gazeFrom), -GAZE_BODY, GAZE_BODY);
            }
            // Slow turn for calm attention on a person, fast otherwise.
            todd.setYRot(Mth.approachDegrees(todd.getYRot(), want, calm && person ? 2f : 12f));
            // The body yaw is set directly, so the body snaps to the new head-free yaw.
            todd.yBodyRot = todd.getYRot();
        }
        // Cleared even when no goal was set, so face() must be called again every tick.
        faceAt = null;

        if (person && calm) {
            Vec3 eye = lookEntity.getEyePosition();
            double flat = Math.hypot(eye.x - todd.getX(), eye.z - todd.getZ());
            // Limits the head pitch: at 4 blocks away she looks at most 2.8 blocks above or below
            // her own eye height.
            double up = Mth.clamp(eye.y - todd.getEyeY(), -flat * GAZE_CHIN, flat * GAZE_CHIN);
            // Slow head turn for calm attention, pitch limited by GAZE_CHIN.
            todd.getLookControl().setLookAt(eye.x, todd.getEyeY() + up, eye.z, 6f, 5f);
        } else if (person) {
            todd.getLookControl().setLookAt(lookEntity, 40f, 40f);
        } else if (lookAt != null) {
            todd.getLookControl().setLookAt(lookAt.x, lookAt.y, lookAt.z, calm ? 6f : 40f, calm ? 5f : 40f);
        } else if (goal != null) {
            Path p = todd.getNavigation().getPath();
            Vec3 ahead = goal;
            if (p != null && !p.isDone()) {
                // Looks three nodes past the next one, clamped to the last node of the path.
                Node n = p.getNode(Math.min(p.getNodeCount() - 1, p.getNextNodeIndex() + 3));
                ahead = Vec3.atBottomCenterOf(n.asBlockPos());
            }
            // Uses her own eye height, so the travel gaze stays level.
            todd.getLookControl().setLookAt(ahead.x, todd.getEyeY(), ahead.z, 30f, 30f);
        }
        // single-tick references, cleared so a leftover/dead look target can't linger
        lookEntity = null;
        lookAt = null;
    }
}
