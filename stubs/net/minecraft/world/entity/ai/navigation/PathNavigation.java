/*
 * Stand-in for Minecraft's PathNavigation: keeps the current Path and speed, and each tick steers
 * the mob's move control to the next node, advancing when the mob reaches it. Paths are straight
 * lines of nodes for now (createPath).
 */
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable protected Path path;
    protected double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /** A straight run of nodes, one block apart, from the mob's feet to the target. */
    @Nullable
    public Path createPath(BlockPos target, int accuracy) {
        BlockPos from = mob.blockPosition();
        int steps = Math.max(Math.abs(target.getX() - from.getX()), Math.abs(target.getZ() - from.getZ()));
        List<Node> nodes = new ArrayList<>();
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            nodes.add(new Node((int) Math.round(from.getX() + (target.getX() - from.getX()) * t),
                    (int) Math.round(from.getY() + (target.getY() - from.getY()) * t),
                    (int) Math.round(from.getZ() + (target.getZ() - from.getZ()) * t)));
        }
        if (nodes.isEmpty()) nodes.add(new Node(target.getX(), target.getY(), target.getZ()));
        return new Path(nodes, target, true);
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(BlockPos.containing(x, y, z), 1), speed);
    }

    public boolean moveTo(Entity e, double speed) { return moveTo(e.getX(), e.getY(), e.getZ(), speed); }

    public boolean moveTo(@Nullable Path path, double speed) {
        this.path = path;
        if (path == null) return false;
        speedModifier = speed;
        return true;
    }

    @Nullable public Path getPath() { return path; }
    public boolean isDone() { return path == null || path.isDone(); }
    public boolean isInProgress() { return !isDone(); }
    public void stop() { path = null; }
    public void setSpeedModifier(double speed) { speedModifier = speed; }

    public void tick() {
        if (isDone()) return;
        BlockPos n = path.getNextNodePos();
        Vec3 at = new Vec3(n.getX() + 0.5, n.getY(), n.getZ() + 0.5);
        double reach = Math.max(0.5, mob.getBbWidth() / 2);
        if (Math.abs(mob.getX() - at.x) < reach && Math.abs(mob.getZ() - at.z) < reach && Math.abs(mob.getY() - at.y) < 1.0) {
            path.advance();
            if (isDone()) return;
            n = path.getNextNodePos();
            at = new Vec3(n.getX() + 0.5, n.getY(), n.getZ() + 0.5);
        }
        mob.getMoveControl().setWantedPosition(at.x, at.y, at.z, speedModifier);
    }
}
