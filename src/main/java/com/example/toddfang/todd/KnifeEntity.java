/*
 * A thrown knife built on the vanilla arrow, spawned by Todd with 2 damage and returning the knife
 * item when picked up. The thrower sets the sleep or legs flag and the aim before adding it to the
 * level. Each server tick it may turn a stay inside the aim's bounding box into a hit. Every
 * entity hit applies the flagged effect, drops the victim's invulnerability window for Todd's
 * throws and leaves the victim's stuck-arrow count as it was.
 */
package com.example.toddfang.todd;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.ToddRegistry;
import com.example.toddfang.item.ToddItems;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/** The thrown knife: a pick-up-able projectile that can carry a sleep shot or a leg shot. */
public class KnifeEntity extends AbstractArrow {

    /** Sleep-shot marker, set before firing; applies the sleep knife effect on contact. */
    public boolean sleep;

    /** Legs-shot marker; applies slowness on contact. */
    public boolean legs;

    /** The entity the throw was aimed at. A knife that sits inside its bounding box without a
     *  registered hit is counted as a hit. */
    private UUID aimId;
    /**
     * Flight ticks counted while the aim is still set; the bounding-box check stops after 80.
     */
    private int sinceLaunch;
    /**
     * Consecutive ticks inside the aim's box; reset whenever the knife is outside it.
     */
    private int insideTicks;

    public KnifeEntity(EntityType<? extends KnifeEntity> type, Level level) {
        super(type, level);
    }

    /**
     * The thrower becomes the owner, which onHitEntity checks to tell Todd's throws apart.
     */
    public KnifeEntity(Level level, LivingEntity thrower) {
        super(ToddRegistry.KNIFE.get(), thrower, level, new ItemStack(ToddItems.TODD_KNIFE.get()), null);
        setBaseDamage(2.0D);
        pickup = Pickup.ALLOWED;
    }

    /** Whether the knife is stuck in a block. */
    public boolean stuck() {
        return inGround;
    }

    /** Sets the target the knife was thrown at. */
    public void setAim(LivingEntity target) {
        aimId = target.getUUID();
    }

    @Override
    public void tick() {
        super.tick();
        // For the first 80 ticks of flight, a knife inside the aim target's bounding box for two
        // ticks in a row counts as a hit even if the vanilla collision missed it.
        if (level().isClientSide || inGround) return;
        if (!isAlive() || aimId == null) return;
        if (++sinceLaunch > 80) return;
        // The aim is looked up by UUID each tick; a despawned or non-living entity just skips the
        // check.
        if (!(((ServerLevel) level()).getEntity(aimId) instanceof LivingEntity t)) return;
        if (!t.isAlive()) return;
        // canHitEntity keeps this fallback to entities a normal collision could also hit.
        if (!canHitEntity(t) || !t.getBoundingBox().contains(position())) {
            insideTicks = 0;
            return;
        }
        // Needs two ticks in a row: the first tick inside only raises insideTicks to 1.
        if (++insideTicks < 2) return;
        ToddFangMod.LOGGER.info("[Todd] coltello dentro la sagoma di {} senza colpo (voxel): conta come colpo",
                t.getName().getString());
        // Cleared before the hit so the fallback cannot fire again if the knife stays inside the
        // box.
        aimId = null; // one hit only
        onHitEntity(new EntityHitResult(t, position()));
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        boolean living = hit.getEntity() instanceof LivingEntity;
        // The vanilla arrow hit may add to the victim's stuck-arrow count; the value read here is
        // written back at the end.
        int arrows = living ? ((LivingEntity) hit.getEntity()).getArrowCount() : 0; // restored after the hit
        float healthBefore = living ? ((LivingEntity) hit.getEntity()).getHealth() : 0F;
        // A knife thrown by Todd ignores the victim's invulnerability window.
        if (living && getOwner() instanceof Todd) ((LivingEntity) hit.getEntity()).invulnerableTime = 0;
        // The sleep shot deals 0.5 instead of 2, and the lowered damage stays on this knife.
        if (sleep) setBaseDamage(0.5D);
        super.onHitEntity(hit);
        // Effects land only on a living, non-blocking victim that survived the hit.
        if (living && !level().isClientSide && hit.getEntity() instanceof LivingEntity victim
                && victim.isAlive() && !victim.isBlocking()) {
            if (sleep) SleepKnife.hit(victim, getOwner() instanceof Todd todd ? todd : null);
            else if (legs) victim.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SLOWDOWN, 30, 1, false, false));
        }
        // Logs hits that dealt no damage, with the likely reasons.
        if (living && !level().isClientSide && ((LivingEntity) hit.getEntity()).getHealth() >= healthBefore) {
            LivingEntity victim = (LivingEntity) hit.getEntity();
            ToddFangMod.LOGGER.info("[Todd] coltello senza danno su {}: invulnerableTime={} blocking={} creative={} absorption={} effetti={}",
                    victim.getName().getString(), victim.invulnerableTime, victim.isBlocking(),
                    victim instanceof Player p && p.getAbilities().invulnerable,
                    victim.getAbsorptionAmount(), victim.getActiveEffects().size());
        }
        if (living) ((LivingEntity) hit.getEntity()).setArrowCount(arrows);
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return new ItemStack(ToddItems.TODD_KNIFE.get());
    }

    @Override
    protected SoundEvent getDefaultHitGroundSoundEvent() {
        return SoundEvents.TRIDENT_HIT_GROUND;
    }
}
