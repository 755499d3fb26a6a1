/*
 * Stand-in for Minecraft's GroundPathNavigation: path navigation for walkers. createPath is a
 * bounded A* over the cells the mob can stand in (a floor below or a carpet underfoot, and room
 * for its height), moving to the 8 neighbours, stepping up one block, dropping down to the safe
 * fall distance (deeper into water), swimming through water, and through doors by the door
 * switches; each cell costs the mob's pathfinding malus for its PathType (negative: never).
 */
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class GroundPathNavigation extends PathNavigation {
    /** Deepest drop onto land (the game's safe fall for a mob), and into water. */
    private static final int MAX_FALL = 3, WATER_FALL = 16;
    /** A carpet's height: the body stands in its cell, on its top, not a block higher. */
    private static final double CARPET = 1 / 16.0;
    private static final int[][] DIRS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};

    private boolean canOpenDoors, canPassDoors = true;
    /** The cell types met during one search. */
    private final Map<Long, PathType> cells = new HashMap<>();

    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }

    public void setCanOpenDoors(boolean b) { canOpenDoors = b; }
    public void setCanPassDoors(boolean b) { canPassDoors = b; }
    public void setCanFloat(boolean b) { } // paths here always swim

    private record Open(Node node, float f, float h) {}

    /**
     * Visits at most 16 nodes per block of follow range, expanding none farther than the follow
     * range from the start; with the target out of reach the path leads to the nearest node found.
     * A path ends in the target cell, or within accuracy of it when the mob can't stand there.
     */
    @Override
    @Nullable
    public Path createPath(BlockPos target, int accuracy) {
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        int maxVisited = (int) (range * 16), height = Math.max(1, (int) Math.ceil(mob.getBbHeight()));
        BlockPos from = mob.blockPosition();
        Node start = new Node(from.getX(), from.getY(), from.getZ()), goal = new Node(target.getX(), target.getY(), target.getZ());
        start.type = cell(start.x, start.y, start.z, height);
        start.h = start.f = start.distanceTo(goal);
        Map<Long, Node> seen = new HashMap<>();
        seen.put(key(start.x, start.y, start.z), start);
        PriorityQueue<Open> open = new PriorityQueue<>(Comparator.comparingDouble(Open::f).thenComparingDouble(Open::h));
        open.add(new Open(start, start.f, start.h));
        Node best = start;
        // Within accuracy only counts when the target cell itself is out of the question.
        int near = add(goal.x, goal.y, goal.z, cell(goal.x, goal.y, goal.z, height), new ArrayList<>()) ? 0 : accuracy;
        boolean reached = false;
        List<Node> next = new ArrayList<>();
        for (int visited = 0; !open.isEmpty() && visited < maxVisited; ) {
            Node n = open.poll().node();
            if (n.closed) continue;
            n.closed = true;
            visited++;
            if (n.distanceManhattan(goal) <= near) {
                best = n;
                reached = true;
                break;
            }
            if (n.h < best.h || n.h == best.h && n.g < best.g) best = n;
            if (n.distanceTo(start) >= range) continue;
            next.clear();
            neighbours(n, height, next);
            for (Node c : next) {
                Node m = seen.computeIfAbsent(key(c.x, c.y, c.z), k -> c);
                if (m.closed) continue;
                float g = n.g + n.distanceTo(c) + c.costMalus;
                if (m != c && g >= m.g) continue;
                m.cameFrom = n;
                m.g = g;
                m.h = m.distanceTo(goal);
                m.f = g + m.h;
                open.add(new Open(m, m.f, m.h));
            }
        }
        List<Node> nodes = new ArrayList<>();
        for (Node n = best; n != null; n = n.cameFrom) nodes.add(n);
        Collections.reverse(nodes);
        cells.clear(); // blocks change between searches
        return new Path(nodes, target, reached);
    }

    /** The cells reachable in one move from n: walks, diagonal walks, steps up, drops and swims. */
    private void neighbours(Node n, int height, List<Node> out) {
        for (int i = 0; i < DIRS.length; i++) {
            int x = n.x + DIRS[i][0], z = n.z + DIRS[i][1];
            PathType t = cell(x, n.y, z, height);
            if (i >= 4) {
                // Diagonals only across plain ground or open water, with both corners alike.
                if ((t == PathType.WALKABLE || t == PathType.WATER) && n.type == t
                        && cell(n.x, n.y, z, height) == t && cell(x, n.y, n.z, height) == t) add(x, n.y, z, t, out);
                continue;
            }
            if (t == PathType.OPEN) {
                for (int d = 1; d <= WATER_FALL; d++) {
                    PathType u = cell(x, n.y - d, z, height);
                    if (u == PathType.OPEN) continue;
                    if (d <= MAX_FALL || u == PathType.WATER) add(x, n.y - d, z, u, out);
                    break;
                }
            } else if (!add(x, n.y, z, t, out) && passable(block(n.x, n.y + height, n.z))) {
                add(x, n.y + 1, z, cell(x, n.y + 1, z, height), out);
            }
        }
        if (n.type == PathType.WATER) {
            PathType up = cell(n.x, n.y + 1, n.z, height), down = cell(n.x, n.y - 1, n.z, height);
            if (up == PathType.WATER || up == PathType.WALKABLE) add(n.x, n.y + 1, n.z, up, out);
            if (down == PathType.WATER) add(n.x, n.y - 1, n.z, down, out);
        }
    }

    /** Adds the cell as a node when the mob can stand or swim there at a cost it accepts. */
    private boolean add(int x, int y, int z, PathType t, List<Node> out) {
        float malus = malus(t);
        if (t == PathType.OPEN || malus < 0) return false;
        Node c = new Node(x, y, z);
        c.type = t;
        c.costMalus = malus;
        out.add(c);
        return true;
    }

    private float malus(PathType t) {
        if (t == PathType.DOOR_WOOD_CLOSED && canOpenDoors && canPassDoors) t = PathType.WALKABLE_DOOR;
        if ((t == PathType.DOOR_OPEN || t == PathType.WALKABLE_DOOR) && !canPassDoors) return -1;
        return mob.getPathfindingMalus(t);
    }

    /**
     * What standing with the feet in (x, y, z) means: the worst block the body meets, else WATER or
     * a door's type, else WALKABLE with a floor below and OPEN (nothing to stand on) without.
     */
    private PathType cell(int x, int y, int z, int height) {
        return cells.computeIfAbsent(key(x, y, z), k -> type(x, y, z, height));
    }

    /** The packed position, scrambled: packed positions hash into few buckets. */
    private static long key(int x, int y, int z) { return BlockPos.asLong(x, y, z) * 0x9E3779B97F4A7C15L; }

    private PathType type(int x, int y, int z, int height) {
        PathType body = PathType.OPEN;
        for (int i = 0; i < height; i++) {
            PathType t = block(x, y + i, z);
            if (t == PathType.WATER) {
                if (i == 0) body = t;
            } else if (t == PathType.DOOR_OPEN || t == PathType.DOOR_WOOD_CLOSED || t == PathType.DOOR_IRON_CLOSED) {
                body = t;
            } else if (!passable(t)) {
                return t;
            }
        }
        if (body != PathType.OPEN) return body;
        BlockPos below = new BlockPos(x, y - 1, z), at = below.above();
        VoxelShape floor = level.getBlockState(below).getCollisionShape(level, below), cover = level.getBlockState(at).getCollisionShape(level, at);
        // A carpet is the floor of its own cell: there the body stands on its top and must still fit under what is above.
        if (floor.isEmpty() || floor.max(Direction.Axis.Y) <= CARPET || floor.max(Direction.Axis.Y) > 1.0) return PathType.OPEN;
        if (cover.isEmpty() || cover.max(Direction.Axis.Y) > CARPET) return PathType.WALKABLE;
        return level.noCollision(mob, mob.getDimensions(mob.getPose()).makeBoundingBox(Vec3.atBottomCenterOf(at).add(0, CARPET, 0)))
                ? PathType.WALKABLE : PathType.BLOCKED;
    }

    private static boolean passable(PathType t) {
        return t == PathType.OPEN || t == PathType.WATER || t == PathType.TRAPDOOR || t == PathType.DOOR_OPEN;
    }

    /** The type of one block as the body meets it. */
    private PathType block(int x, int y, int z) {
        BlockPos p = new BlockPos(x, y, z);
        BlockState s = level.getBlockState(p);
        Block b = s.getBlock();
        FluidState f = s.getFluidState();
        if (b instanceof DoorBlock)
            return s.getValue(DoorBlock.OPEN) ? PathType.DOOR_OPEN
                    : s.is(BlockTags.WOODEN_DOORS) ? PathType.DOOR_WOOD_CLOSED : PathType.DOOR_IRON_CLOSED;
        if (b instanceof TrapDoorBlock) return PathType.TRAPDOOR;
        if (f.is(FluidTags.LAVA)) return PathType.LAVA;
        if (b instanceof BaseFireBlock || b instanceof CampfireBlock && s.getValue(CampfireBlock.LIT)) return PathType.DAMAGE_FIRE;
        if (f.is(FluidTags.WATER)) return PathType.WATER;
        VoxelShape shape = s.getCollisionShape(level, p);
        // a ladder is thin and a carpet low: the body stands in their cell
        if (shape.isEmpty() || s.is(BlockTags.CLIMBABLE) || shape.max(Direction.Axis.Y) <= CARPET) return PathType.OPEN;
        if (b instanceof LeavesBlock) return PathType.LEAVES;
        return shape.max(Direction.Axis.Y) > 1.0 ? PathType.FENCE : PathType.BLOCKED;
    }
}
