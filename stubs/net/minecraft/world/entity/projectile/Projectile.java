/*
 * Stand-in for Minecraft's Projectile: an owner and the launch by direction and speed.
 */
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    @Nullable private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    @Nullable public Entity getOwner() { return owner; }
    public void setOwner(@Nullable Entity owner) { this.owner = owner; }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        RandomSource r = getRandom();
        Vec3 v = new Vec3(x, y, z).normalize().add(r.nextGaussian() * 0.0075 * inaccuracy, r.nextGaussian() * 0.0075 * inaccuracy,
                r.nextGaussian() * 0.0075 * inaccuracy).scale(velocity);
        setDeltaMovement(v);
        setYRot((float) (Math.atan2(v.x, v.z) * 180 / Math.PI));
        setXRot((float) (Math.atan2(v.y, v.horizontalDistance()) * 180 / Math.PI));
    }

    protected boolean canHitEntity(Entity target) {
        // The owner is never hit here; Minecraft allows it once the projectile has left the owner,
        // and also asks canBeHitByProjectile.
        return target.isAlive() && !target.isSpectator() && target != owner && (owner == null || !owner.isPassenger() || owner.getVehicle() != target);
    }
}
