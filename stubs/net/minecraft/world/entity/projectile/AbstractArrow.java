/*
 * Stand-in for Minecraft's AbstractArrow: flies with gravity and drag, hits the first entity on
 * its way (damage from speed times base damage, from the arrow and its owner) or sticks in a
 * block; stuck, it can be picked up by a nearby player when pickup is allowed.
 */
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    protected boolean inGround;
    private double baseDamage = 2.0;
    private ItemStack pickupItemStack;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        pickupItemStack = ItemStack.EMPTY;
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupItemStack,
                            @Nullable ItemStack firedFromWeapon) {
        this(type, level);
        this.pickupItemStack = pickupItemStack.copy();
        setOwner(owner);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        if (owner instanceof Player) pickup = Pickup.ALLOWED;
    }

    public void setBaseDamage(double d) { baseDamage = d; }
    protected abstract ItemStack getDefaultPickupItem();
    protected ItemStack getPickupItem() { return pickupItemStack.isEmpty() ? getDefaultPickupItem() : pickupItemStack.copy(); }
    protected SoundEvent getDefaultHitGroundSoundEvent() { return SoundEvents.ARROW_HIT; }

    @Override
    public void tick() {
        super.tick();
        // a client copy moves by the server's positions: it is in the ground once the server has stopped it
        if (level().isClientSide) { inGround = getDeltaMovement().lengthSqr() == 0; return; }
        // A stuck arrow stays here forever; Minecraft despawns it after a while and makes it fall
        // again when its block is removed.
        if (inGround) {
            for (Player p : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0))) {
                if (pickup == Pickup.ALLOWED && p.getInventory().add(getPickupItem())
                        || pickup == Pickup.CREATIVE_ONLY && p.isCreative()) { discard(); return; }
            }
            return;
        }
        Vec3 v = getDeltaMovement();
        for (Entity e : level().getEntities(this, getBoundingBox().expandTowards(v).inflate(1.0))) {
            if (canHitEntity(e) && e.getBoundingBox().inflate(0.3).clip(position(), position().add(v)).isPresent()) {
                onHitEntity(new EntityHitResult(e));
                if (isRemoved() || !getDeltaMovement().equals(v)) return;
            }
        }
        move(v);
        if (!getDeltaMovement().equals(v) || onGround()) {
            inGround = true;
            setDeltaMovement(Vec3.ZERO);
            level().playSound(null, getX(), getY(), getZ(), getDefaultHitGroundSoundEvent(), SoundSource.NEUTRAL, 1.0F, 1.0F);
            return;
        }
        setDeltaMovement(v.scale(isInWater() ? 0.6 : 0.99).add(0, -0.05, 0));
    }

    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        // There is no critical bonus, piercing, fire or knockback here, unlike Minecraft's arrow.
        int damage = (int) Math.ceil(Math.min(getDeltaMovement().length() * baseDamage, Integer.MAX_VALUE));
        Entity owner = getOwner();
        if (target.hurt(damageSources().arrow(this, owner), damage)) {
            if (target instanceof LivingEntity l) l.setArrowCount(l.getArrowCount() + 1);
            discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
            setYRot(getYRot() + 180.0F);
        }
    }

    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }
}
