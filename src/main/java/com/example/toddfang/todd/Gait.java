/*
 * Replaces the default movement controller to drive Todd's yaw, ground speed, sprint, sneak
 * posture and jumps each tick from the wanted position set by navigation. A MOVE_TO request is
 * consumed on the tick it is read, so Todd keeps moving only while something keeps setting a
 * target; otherwise the coast branch decays speed. Water deeper than 0.6 blocks switches to a
 * velocity-based swim pass, and any jump holds the controller in JUMPING until Todd lands. The
 * package fields are set from outside to shape the gait, while speed carries the ramp from one
 * tick to the next.
 */
package com.example.toddfang.todd;

import com.example.toddfang.chase.PlayerMotion;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Todd's feet. A {@link MoveControl} that keeps the gait human:
 * - coasting (no target): speed bleeds off quickly instead of gliding;
 * - moving ({@code MOVE_TO}): turn-rate limited, speed ramps smoothly, sprints at run pace, steps up
 *   onto blocks and optionally hops on a clear sprint;
 * - in deep water: a separate swim pass that pushes the body toward the waypoint.
 */
public class Gait extends MoveControl {
    private final Todd todd;
    /**
     * Current ground speed, ramped toward the target each tick and exposed through currentSpeed.
     */
    private float speed;
    /**
     * Ticks since the last jump; starting at 100 means the first sprint hop is not held back by
     * the 14-tick gap.
     */
    private int sinceJump = 100;

    /** Crouch clamps the speed to the sneak pace and holds the sneak posture. */
    boolean crouch;
    /** Until this tick count Todd keeps the sneak posture. */
    int ticUntil;
    /** Allows hops while sprinting on a clear path ahead. */
    boolean allowSprintJump;
    /** Calmer turn rate and slower speed ramp. */
    boolean calm;
    /** Multiplier on the movement effort (1 = full effort). */
    float ease = 1F;

    public Gait(Todd todd) {
        super(todd);
        this.todd = todd;
    }

    @Override
    public void tick() {
        sinceJump++;
        boolean wolf = todd.isWerewolf();
        if (operation == Operation.MOVE_TO) {
            // Consumed here: without a new setWantedPosition before the next tick, the controller
            // coasts.
            operation = Operation.WAIT;
            double dx = wantedX - mob.getX();
            double dz = wantedZ - mob.getZ();
            double dy = wantedY - mob.getY();
            double h2 = dx * dx + dz * dz;
            // A squared distance under 2.5e-7 means within about 0.0005 blocks, which counts as
            // arrived.
            if (h2 + dy * dy < 2.5e-7D) {
                coast();
                return;
            }
            // Converts the direction to Minecraft yaw, where 0 faces +Z: dx 0 and dz 1 give atan2
            // of 90 degrees, minus 90, so yaw 0.
            float want = (float) (Mth.atan2(dz, dx) * (180D / Math.PI)) - 90F;
            if (mob.isInWater() && mob.getFluidHeight(FluidTags.WATER) > 0.6D) {
                swim(dx, dy, dz, want);
                return;
            }
            // Degrees per tick: the wolf turns 90 at any pace, a run is limited to 24, a calm walk
            // to 16 and anything else to 40.
            float maxTurn = wolf ? 90F
                    : speedModifier >= Legs.Pace.RUN.mult ? 24F
                    : calm ? 16F : 40F;
            mob.setYRot(rotlerp(mob.getYRot(), want, maxTurn));
            mob.yBodyRot = mob.getYRot();
            // Heading error left after this tick's turn; it scales the speed and gates sprinting
            // and the sprint hop.
            float err = Math.abs(PlayerMotion.wrap(want - mob.getYRot()));
            float target = (float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
            // Slow down on sharp turns, full stride in a straight line.
            if (err > 70F) target *= 0.45F;
            else if (err > 35F) target *= 0.8F;
            target *= ease;
            // The sneak cap uses the base speed, so speed modifiers cannot lift it.
            if (crouch) target = Math.min(target, (float) (Legs.Pace.SNEAK.mult
                    * mob.getAttributeBaseValue(Attributes.MOVEMENT_SPEED)));
            // Acceleration is capped at 0.12 per tick (0.05 when calm) and braking at 0.2: from
            // rest to a target of 0.3 gives 0.12, 0.24, then 0.3.
            speed += Mth.clamp(target - speed, -0.2F, calm ? 0.05F : 0.12F);
            mob.setSpeed(speed);
            // Sprinting also needs the heading within 35 degrees, so a sharp turn drops the sprint
            // flag.
            boolean sprint = !crouch && speedModifier >= Legs.Pace.RUN.mult && err < 35F && !mob.isInWater();
            mob.setSprinting(sprint);
            if (mob.isSwimming()) mob.setSwimming(false);
            // ticUntil keeps the sneak pose for a while after crouch is released.
            mob.setShiftKeyDown(crouch || todd.tickCount < ticUntil);
            // A step-up jump takes priority; the sprint hop needs a 14-tick gap, a heading error
            // under 8 degrees, more than 3 blocks horizontally (h2 above 9) and a clear path.
            if (stepJump(dx, dz, dy, h2)) {
                jump();
            } else if (allowSprintJump && sprint && !wolf && mob.onGround()
                    && sinceJump > 14 && err < 8F && h2 > 9D && clearAhead(dx, dz)) {
                jump(); // hop on a clear sprint path
            }
        } else if (operation == Operation.JUMPING) {
            // Keeps the pre-jump speed through the air, then returns to WAIT on landing.
            mob.setSpeed(speed);
            if (mob.onGround()) operation = Operation.WAIT;
        } else {
            coast();
        }
    }

    /**
     * The swim pass: turns toward the waypoint and adds a push toward it to the body's velocity,
     * stronger when sprinting (which also shows the swimming pose). A small extra lift is added when
     * the waypoint is higher, and a minimum lift when air runs low.
     */
    private void swim(double dx, double dy, double dz, float want) {
        mob.setYRot(rotlerp(mob.getYRot(), want, 30F));
        mob.yBodyRot = mob.getYRot();
        // Sprint and swim flags are set together, so the swimming pose shows only at run pace.
        boolean fast = speedModifier >= Legs.Pace.RUN.mult && !crouch;
        mob.setSprinting(fast);
        mob.setSwimming(fast);
        mob.setShiftKeyDown(false);
        speed = 0F; // keep the land ramp clean for when Todd gets out
        mob.setSpeed(0F);
        // Never zero here, because tick already returned for squared distances under 2.5e-7.
        double h = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Push per tick along the unit direction: 0.029 blocks when fast, 0.012 otherwise, both
        // scaled by ease.
        double push = (fast ? 0.029D : 0.012D) * ease;
        // Vertical share of the push, plus 0.004 when the waypoint is above.
        double up = dy / h * push + (dy > 0D ? 0.004D : 0D);
        if (mob.getAirSupply() < 80) up = Math.max(up, 0.03D); // low on air: head for the surface
        mob.setDeltaMovement(mob.getDeltaMovement().add(dx / h * push, up, dz / h * push));
    }

    private void jump() {
        mob.getJumpControl().jump();
        operation = Operation.JUMPING;
        sinceJump = 0;
    }

    private void coast() {
        if (mob.isSwimming()) mob.setSwimming(false);
        // Speed falls to 40% each tick and snaps to zero under 0.01: 0.3 becomes 0.12, 0.048,
        // 0.019, then 0.0077, which is zeroed.
        speed *= 0.4F; // pauses bleed motion quickly, no frictionless skating
        if (speed < 0.01F) speed = 0F;
        mob.setSpeed(speed);
        mob.setSprinting(false);
        mob.setShiftKeyDown(crouch || todd.tickCount < ticUntil);
    }

    /**
     * Whether a step-up jump is needed: the waypoint is close and higher than the step height, or
     * Todd stands below the top of a collision shape that is not a door or a fence.
     */
    private boolean stepJump(double dx, double dz, double dy, double h2) {
        // Only the block at Todd's own position is checked, not the one ahead.
        BlockPos bp = mob.blockPosition();
        BlockState bs = mob.level().getBlockState(bp);
        VoxelShape shape = bs.getCollisionShape(mob.level(), bp);
        // First case: the waypoint is higher than the step height and within max(1, width) in
        // squared horizontal distance; second: Todd's Y is below the top of the shape in the block
        // he occupies.
        return (dy > mob.maxUpStep() && h2 < Math.max(1F, mob.getBbWidth()))
                || (!shape.isEmpty() && mob.getY() < shape.max(Direction.Axis.Y) + bp.getY()
                    && !bs.is(BlockTags.DOORS) && !bs.is(BlockTags.FENCES));
    }

    /** Checks the three blocks ahead: three blocks of free space and solid ground below each. */
    private boolean clearAhead(double dx, double dz) {
        double len = Math.sqrt(dx * dx + dz * dz);
        for (int i = 1; i <= 3; i++) {
            // Samples 1, 2 and 3 blocks along the unit direction, 0.1 above the feet so the
            // surface Todd stands on is not counted.
            BlockPos feet = BlockPos.containing(mob.getX() + dx / len * i, mob.getY() + 0.1D, mob.getZ() + dz / len * i);
            if (!mob.level().getBlockState(feet).getCollisionShape(mob.level(), feet).isEmpty()) return false;
            if (!mob.level().getBlockState(feet.above()).getCollisionShape(mob.level(), feet.above()).isEmpty()) return false;
            if (!mob.level().getBlockState(feet.above(2)).getCollisionShape(mob.level(), feet.above(2)).isEmpty()) return false;
            // And there is something to land on.
            if (mob.level().getBlockState(feet.below()).getCollisionShape(mob.level(), feet.below()).isEmpty()) return false;
        }
        return true;
    }

    public float currentSpeed() {
        return speed;
    }
}
