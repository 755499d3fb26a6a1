// Stand-in for Minecraft's Path: the nodes a mob walks, how far along it is, and whether it ends at the target.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
        this.target = target;
        this.reached = reached;
    }

    public void advance() { nextNodeIndex++; }
    public boolean notStarted() { return nextNodeIndex <= 0; }
    public boolean isDone() { return nextNodeIndex >= nodes.size(); }

    @Nullable
    public Node getEndNode() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }

    public Node getNode(int i) { return nodes.get(i); }
    public int getNodeCount() { return nodes.size(); }
    public int getNextNodeIndex() { return nextNodeIndex; }
    public void setNextNodeIndex(int i) { nextNodeIndex = i; }
    public Node getNextNode() { return nodes.get(nextNodeIndex); }
    public BlockPos getNodePos(int i) { return nodes.get(i).asBlockPos(); }

    /** Where the entity stands on node i: the cell's floor centre, offset by the entity's half width. */
    public Vec3 getEntityPosAtNode(Entity entity, int i) {
        Node n = nodes.get(i);
        double half = (int) (entity.getBbWidth() + 1.0F) * 0.5;
        return new Vec3(n.x + half, n.y, n.z + half);
    }

    public Vec3 getNextEntityPos(Entity entity) { return getEntityPosAtNode(entity, nextNodeIndex); }
    public BlockPos getTarget() { return target; }
    public boolean canReach() { return reached; }

    public boolean sameAs(@Nullable Path other) {
        return other != null && other.nodes.equals(nodes);
    }
}
