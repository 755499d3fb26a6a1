// Stand-in for Minecraft's Node: one cell of a path, with the A* bookkeeping the search fills in.
package net.minecraft.world.level.pathfinder;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;

public class Node {
    public final int x, y, z;
    public float g, h, f, costMalus;
    @Nullable
    public Node cameFrom;
    public boolean closed;
    public PathType type = PathType.BLOCKED;

    public Node(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float distanceTo(Node o) { return (float) Math.sqrt(distanceToSqr(o)); }

    public float distanceToSqr(Node o) {
        float dx = o.x - x, dy = o.y - y, dz = o.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float distanceManhattan(Node o) { return Math.abs(o.x - x) + Math.abs(o.y - y) + Math.abs(o.z - z); }
    public BlockPos asBlockPos() { return new BlockPos(x, y, z); }

    @Override
    public boolean equals(Object o) { return o instanceof Node n && n.x == x && n.y == y && n.z == z; }

    @Override
    public int hashCode() { return (y & 255) | (x & 32767) << 8 | (z & 32767) << 24 | (x < 0 ? Integer.MIN_VALUE : 0) | (z < 0 ? 32768 : 0); }

    @Override
    public String toString() { return "Node{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
