/*
 * Stand-in for Minecraft's Boat: a rideable entity steered by its driver's input (turn left or
 * right, paddle forward or back), floating on water.
 */
package net.minecraft.world.entity.vehicle;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    private boolean left, right, up, down;

    public Boat(EntityType<? extends Boat> type, Level level) { super(type, level); }

    public Boat(Level level, double x, double y, double z) {
        this(EntityType.BOAT, level);
        setPos(x, y, z);
    }

    public void setInput(boolean left, boolean right, boolean up, boolean down) {
        this.left = left;
        this.right = right;
        this.up = up;
        this.down = down;
    }

    @Override
    public void tick() {
        super.tick();
        if (left != right) setYRot(getYRot() + (left ? -1.0F : 1.0F));
        float push = up ? 0.04F : down ? -0.005F : 0.0F;
        float r = (float) Math.toRadians(getYRot());
        // A fixed rise in water and fall elsewhere; Minecraft's boat settles on the water surface
        // and slides by block friction.
        double vy = isInWater() ? 0.01 : -0.04;
        setDeltaMovement(getDeltaMovement().add(-Mth.sin(r) * push, 0, Mth.cos(r) * push).multiply(0.9, 0, 0.9).add(0, vy, 0));
        move(getDeltaMovement());
        for (Entity p : getPassengers()) p.setPos(getX(), getY() + 0.2, getZ());
    }
}
