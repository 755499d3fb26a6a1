/*
 * Stand-in for Minecraft's PrimedTnt: lit TNT that falls, and after its fuse (80 ticks) explodes with
 * radius 4 where it lies.
 */
package net.minecraft.world.entity.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    private int fuse = 80;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) { super(type, level); }

    @Override
    public void tick() {
        super.tick();
        setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        move(getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(onGround() ? 0.7 : 0.98));
        if (--fuse > 0) return;
        discard();
        if (level() instanceof ServerLevel level) level.explode(this, getX(), getY() + 0.0625, getZ(), 4.0F);
    }
}
