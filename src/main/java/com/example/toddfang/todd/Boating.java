/*
 * Moves a hurried, hostile, non-wolf Todd across water by boat, with the caller passing a goal on
 * each step. While riding, tick either dismounts or steers the boat, returning true only when it
 * steered. When not riding, it may place a boat in nearby water and mount it. wet is the shared
 * water test for the goal, the landing check and the boarding decision.
 */
package com.example.toddfang.todd;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Spostamento sull'acqua in barca: Todd ostile, di fretta, sale su una barca
 * e la guida verso la meta, scendendo quando arriva a riva.
 */
final class Boating {

    private Boating() {}

    /**
     * A watery goal triggers boarding only when it is more than this many blocks away.
     */
    private static final double FAR = 14;

    /** Acqua nel punto o nel blocco subito sotto. */
    static boolean wet(Level level, Vec3 at) {
        BlockPos p = BlockPos.containing(at);
        // The block below is checked too, so a point resting just above the water surface still
        // counts as wet.
        return level.getFluidState(p).is(FluidTags.WATER)
                || level.getFluidState(p.below()).is(FluidTags.WATER);
    }

    /**
     * Esegue uno step da barca: se e' su una barca, direziona verso {@code goal};
     * altrimenti, se {@code hurry}, ostile e non lupo, con la preda in barca o la meta
     * lontana sull'acqua, mette una barca nell'acqua vicina e ci sale. Ritorna true se
     * ha preso in mano il movimento.
     */
    static boolean tick(Todd todd, Vec3 goal, boolean hurry, boolean preyBoat) {
        Level level = todd.level();
        if (todd.getVehicle() instanceof Boat boat) {
            double d = boat.position().distanceTo(goal);
            // Meta sulla terraferma, vicina o con la barca contro la riva: scende e
            // salta verso la meta.
            boolean landing = !wet(level, goal) && (d < 4 || boat.horizontalCollision);
            if (!hurry || landing || d < 1.5) {
                todd.stopRiding();
                if (landing)
                    todd.setDeltaMovement(goal.subtract(todd.position())
                            .multiply(1, 0, 1).normalize().scale(0.3)
                            .add(0, 0.42, 0));
                return false;
            }
            // Sterza verso la meta; avanza solo se l'errore di rotta e' sotto i 70 gradi.
            float want = (float) (Mth.atan2(goal.z - boat.getZ(), goal.x - boat.getX()) * (180 / Math.PI)) - 90.0F;
            float err = Mth.wrapDegrees(want - boat.getYRot());
            // Turns left below -6 degrees, turns right above 6, and paddles forward only while the
            // error stays under 70. A 100 degree error therefore turns on the spot.
            boat.setInput(err < -6, err > 6, Math.abs(err) < 70, false);
            todd.setYRot(boat.getYRot());
            todd.getLookControl().setLookAt(goal.x, goal.y + 1, goal.z);
            return true;
        }
        if (!hurry || !todd.mode().hostile || todd.isWerewolf()) return false;
        double d = todd.position().distanceTo(goal);
        // && binds tighter than ||, so this boards when the prey is in a boat and more than 6
        // blocks away, or when a wet goal is beyond FAR.
        if (!(preyBoat && d > 6 || wet(level, goal) && d > FAR)) return false;
        // A bordo: il primo blocco d'acqua vicino con aria sopra.
        BlockPos at = null;
        BlockPos feet = todd.blockPosition();
        // Scans a 5x5 area across two layers, at foot level and one below, and takes the first
        // water block found with air above it.
        for (BlockPos q : BlockPos.betweenClosed(feet.offset(-2, -1, -2), feet.offset(2, 0, 2)))
            if (level.getFluidState(q).is(FluidTags.WATER) && level.getBlockState(q.above()).isAir()) {
                at = q.immutable();
                break;
            }
        if (at == null) return false;
        Boat boat = new Boat(level, at.getX() + 0.5, at.getY() + 0.9, at.getZ() + 0.5);
        boat.setYRot(todd.getYRot());
        // Solo se la barca non nasce incastrata.
        if (!level.noCollision(boat, boat.getBoundingBox())) return false;
        level.addFreshEntity(boat);
        todd.getNavigation().stop();
        return todd.startRiding(boat);
    }
}
