/*
 * Stand-in for Minecraft's PathNavigation: keeps the current Path and speed, and each tick steers
 * the mob's move control to the next node, advancing when the mob reaches it, jumping up to a
 * higher node and searching again when the mob makes no headway. The search is the subclass's.
 */
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    /** Ticks between headway checks, and the least distance (squared) that counts as headway. */
    private static final int STUCK_CHECK = 40;
    private static final double HEADWAY = 0.25;

    protected final Mob mob;
    protected final Level level;
    @Nullable protected Path path;
    protected double speedModifier;
    private int ticks, checkedAt;
    private Vec3 checkedFrom = Vec3.ZERO;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /** A path from the mob's cell toward target, ending within accuracy blocks of it (or as near as found). */
    @Nullable
    public abstract Path createPath(BlockPos target, int accuracy);

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(BlockPos.containing(x, y, z), 1), speed);
    }

    public boolean moveTo(Entity e, double speed) { return moveTo(e.getX(), e.getY(), e.getZ(), speed); }

    public boolean moveTo(@Nullable Path path, double speed) {
        speedModifier = speed;
        if (path == null) {
            this.path = null;
            return false;
        }
        // The first node is the cell the mob stands in: it starts walking to the second.
        if (path.notStarted() && path.getNodeCount() > 0 && path.getNodePos(0).equals(mob.blockPosition())) path.advance();
        if (!path.sameAs(this.path) || this.path.isDone()) this.path = path;
        checkedAt = ticks;
        checkedFrom = mob.position();
        return !this.path.isDone();
    }

    @Nullable public Path getPath() { return path; }
    public boolean isDone() { return path == null || path.isDone(); }
    public void stop() { path = null; }
    public void setSpeedModifier(double speed) { speedModifier = speed; }

    public void tick() {
        ticks++;
        if (isDone()) return;
        Vec3 at = path.getNextEntityPos(mob);
        // The last node is walked to more closely, so the mob ends near the middle of the target cell.
        double w = mob.getBbWidth(), reach = path.getNextNodeIndex() == path.getNodeCount() - 1 ? 0.25 : w > 0.75F ? w / 2 : 0.75 - w / 2;
        if (Math.abs(mob.getX() - at.x) < reach && Math.abs(mob.getZ() - at.z) < reach && Math.abs(mob.getY() - at.y) < 1.0) {
            path.advance();
            if (isDone()) return;
            at = path.getNextEntityPos(mob);
        }
        if (ticks - checkedAt >= STUCK_CHECK) {
            // No headway since the last check: search again toward the same target.
            if (mob.position().distanceToSqr(checkedFrom) < HEADWAY) {
                Path again = createPath(path.getTarget(), 1);
                if (again != null && again.getNodeCount() > 1) {
                    again.advance();
                    path = again;
                    at = path.getNextEntityPos(mob);
                }
            }
            checkedAt = ticks;
            checkedFrom = mob.position();
        }
        mob.getMoveControl().setWantedPosition(at.x, at.y, at.z, speedModifier);
        Node n = path.getNextNode();
        double dx = at.x - mob.getX(), dz = at.z - mob.getZ();
        if (n.y - mob.getY() > mob.maxUpStep() && dx * dx + dz * dz < 2.25 && (mob.onGround() || mob.isInWater()))
            mob.getJumpControl().jump();
    }
}
