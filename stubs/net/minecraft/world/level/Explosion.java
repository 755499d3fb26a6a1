// Stand-in for Minecraft's Explosion: where a blast happened, how strong, and who caused it; explode()
// posts ExplosionEvent.Detonate, then hurts the entities it reaches and removes those blocks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
    }

    public Vec3 center() { return center; }

    /**
     * Plainly, as the game: posts ExplosionEvent.Detonate; then each entity within twice the radius takes the
     * game's explosion damage for its distance (no cover), and the blocks (but bedrock) within 3/4 of it are
     * removed without drops.
     */
    public void explode() {
        BlockPos c = BlockPos.containing(center);
        int r = (int) Math.ceil(radius);
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -r, -r), c.offset(r, r, r)))
            if (p.getCenter().distanceTo(center) <= radius * 0.75 && !level.getBlockState(p).isAir() && !level.getBlockState(p).is(Blocks.BEDROCK))
                toBlow.add(p.immutable());
        double reach = radius * 2;
        List<Entity> hit = level.getEntities(source, new AABB(center, center).inflate(reach));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this));
        for (Entity e : hit) {
            double impact = 1 - e.position().distanceTo(center) / reach;
            if (impact > 0) e.hurt(level.damageSources().explosion(source, null), (float) ((impact * impact + impact) / 2 * 7 * reach + 1));
        }
        for (BlockPos p : toBlow) level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
    }
}
