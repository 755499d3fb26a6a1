/*
 * Runs Todd's melee as a two-step swing. swingAt (or engage) picks a move, plays its animation and
 * sets landAt and readyAt. tick then lands the blow once the windup has passed and the target is
 * still near, declaring the strike line to VoxelBridge around doHurtTarget. hit decides per target
 * whether damage goes through, and adds the shield break, sound, bleed and bark using the landing
 * flag and lastWolfMove left by the swing. Injury bits read from VoxelBodies are cached; they feed
 * Strike.choose and slow his speed through a transient attribute modifier.
 */
package com.example.toddfang.todd;

import com.example.toddfang.item.ToddItems;
import com.example.toddfang.talk.Talk;
import com.rezero.authcore.voxel.common.VoxelBodies;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Todd's melee. A swing is chosen ({@link Strike} for the man, a weighted
 * animation move for the wolf), held through its windup, and landed in
 * {@link #tick()} if the target is still in reach, followed by a recovery
 * window before the next swing may start.
 *
 * <p>While a blow lands, its line is declared to the voxel authority through
 * {@link VoxelBridge#declareStrike} and cleared right after.
 */
public final class Combat {
	private final Todd todd;

	@Nullable
	private LivingEntity target;
	/**
	 * last is handed to Strike.choose so the next pick can depend on the previous swing; tick
	 * never clears pending, so hit still reads the last swing's edged flag after it has landed.
	 */
	private Strike pending, last;
	/** tick the held swing lands; -1 when not mid-swing. */
	private int landAt = -1;
	/** earliest tick the next swing may be made. */
	private int readyAt;
	/** who the pending swing is aimed at, re-found by uuid when it lands. */
	private UUID pendingTarget;
	/** true while the blow is being dealt, so the mark-guards let it through. */
	private boolean landing;

	/** the body's injury bits, as read from {@link VoxelBodies}. */
	private int injuryBits;
	/** tick {@link #injuryBits} was read, at most every {@link #INJURY_READ_TICKS} ticks. */
	private int injuryCheck = -100;

	Combat(Todd todd) {
		this.todd = todd;
	}

	@Nullable
	public LivingEntity target() {
		return target;
	}

	/** Both the think loop and the swing path read the one target. */
	public void setTarget(@Nullable LivingEntity t) {
		target = t;
		todd.setTarget(t);
	}

	/** True when a new swing may be started now. */
	public boolean ready() {
		// Both conditions must hold: no swing is being held (landAt is -1) and the recovery tick
		// has been reached; e.g. a wolf smash started at tick 100 lands at 109 and allows the next
		// swing at 119.
		return landAt < 0 && todd.tickCount >= readyAt;
	}

	/**
	 * Horizontal reach for a strike (Entity-to-Entity), padded by both
	 * footprints so a small body does not swing from a mile away.
	 */
	public double reach(LivingEntity t) {
		// With two bodies 0.6 wide this gives 0.3 + 0.3 + 2.2 = 2.8 for the wolf and 0.3 + 0.3 +
		// 2.0 = 2.6 for the man.
		return todd.getBbWidth() * 0.5 + t.getBbWidth() * 0.5 + (todd.isWerewolf() ? 2.2 : 1.0 + 1.0);
	}

	/**
	 * Start a swing at {@code t}. Returns whether one was started (false when
	 * not ready or out of reach). The blow itself lands in {@link #tick()} once
	 * the pick/chop animation has wound up.
	 */
	public boolean swingAt(LivingEntity t) {
		// A swing may start up to 0.6 past reach, engage only tries at 0.3 past it, and tick still
		// lands up to 0.8 past, so a target that steps back a little during the windup is still
		// hit.
		if (!ready() || todd.distanceTo(t) > reach(t) + 0.6)
			return false;
		int wolfWindup = 6;
		if (todd.isWerewolf()) {
			String move = wolfMove(t);
			todd.triggerWolfAnim(move);
			pending = Strike.SLASH;
			// The wolf's windup depends on the animation chosen while pending is always SLASH; the
			// man's windup comes from the chosen Strike instead.
			wolfWindup = switch (move) {
				case "bite" -> 6;
				case "claw" -> 5;
				case "smash" -> 9;
				default -> 8;
			};
			lastWolfMove = move;
		} else {
			pending = Strike.choose(todd, t, last, injuryBits());
			if (pending == null)
				return false;
			todd.playAction(pending.action);
		}
		last = pending;
		// The target is kept by UUID, not by reference, so tick re-finds it in the level and skips
		// the blow if it has gone or died.
		pendingTarget = t.getUUID();
		landAt = todd.tickCount + (todd.isWerewolf() ? wolfWindup : pending.windup);
		// Recovery counts from the landing tick: 10 ticks for the wolf, or 14 to 21 for the man,
		// since nextInt(8) yields 0 to 7.
		readyAt = landAt + (todd.isWerewolf() ? 10 : 14 + todd.getRandom().nextInt(8));
		return true;
	}

	/**
	 * React to a foe: walk into reach, face it, and swing when in range. This is
	 * where the head steers via {@link Legs#look(LivingEntity)}.
	 */
	public void engage(LivingEntity foe) {
		setTarget(foe);
		double d = todd.distanceTo(foe);
		// Outside reach he runs toward the foe and inside it he stops, but he turns to face it on
		// every call either way.
		if (d > reach(foe))
			todd.legs.follow(foe, Legs.Pace.RUN, 1.2);
		else
			todd.legs.stop();
		todd.legs.look(foe);
		if (d <= reach(foe) + 0.3)
			swingAt(foe);
	}

	/**
	 * One sweep: kills the foe outright and executes the player in the same beat.
	 */
	public void sweepBoth(ServerPlayer sp, LivingEntity foe) {
		todd.playAction(Todd.Action.SWEEP);
		todd.level().playSound(null, todd.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.2f,
				0.8f);
		// Deals one more point than the foe's current health, e.g. 21 against 20, before the
		// player's execution runs.
		foe.hurt(todd.damageSources().mobAttack(todd), foe.getHealth() + 1.0f);
		executeFromBehind(sp);
	}

	/** The wolf move to use — a weak or crawling victim is more likely to get the bite. */
	private String wolfMove(LivingEntity t) {
		float r = todd.getRandom().nextFloat();
		// Below 45% of max health (e.g. under 9 of 20), or lying in the swimming pose, counts as
		// weak.
		boolean weak = t.getHealth() < t.getMaxHealth() * 0.45f
				|| t.getPose() == Pose.SWIMMING;
		// A weak victim gets bite 55% of the time, claw 1%, attack 28% and smash 16%; any other
		// victim gets bite, claw and attack 28% each and smash 16%, because the later thresholds
		// still apply to the same r.
		if (weak && r < 0.55f)
			return "bite";
		if (r < 0.28f)
			return "bite";
		if (r < 0.56f)
			return "claw";
		if (r < 0.84f)
			return "attack";
		return "smash";
	}

	/**
	 * Set in swingAt and read by hit to size the bleed; it keeps the last wolf move even after he
	 * turns back, which is why hit also checks isWerewolf.
	 */
	private String lastWolfMove = "";

	void tick() {
		// Injuries are applied before the early return, so the speed modifier keeps updating while
		// no swing is held.
		tickInjuries();
		if (landAt < 0 || todd.tickCount < landAt)
			return;
		Strike s = pending;
		// landAt is cleared before any check, so a swing whose target vanished, died or walked off
		// is spent rather than retried on the next tick.
		landAt = -1;
		if (s == null || !(todd.level() instanceof ServerLevel sl))
			return;
		if (!(sl.getEntity(pendingTarget) instanceof LivingEntity t) || !t.isAlive())
			return;
		// A miss still costs the recovery already set in readyAt, and it only plays a weak-attack
		// sound.
		if (todd.distanceTo(t) > reach(t) + 0.8) {
			sl.playSound(null, todd.blockPosition(), SoundEvents.PLAYER_ATTACK_WEAK, SoundSource.HOSTILE, 0.8f, 0.9f);
			return;
		}
		Vec3 face = new Vec3(t.getX() - todd.getX(), 0, t.getZ() - todd.getZ());
		// When the target stands almost straight above or below, the horizontal offset is near
		// zero, so the facing falls back to his own yaw instead of normalizing a zero vector.
		face = face.lengthSqr() < 1.0E-6 ? Vec3.directionFromRotation(0, todd.getYRot()) : face.normalize();
		// the strike's direction and aim point in the world, around the facing
		Vec3 dir = s.worldDirection(face);
		Vec3 aim = s.aimPoint(t, face);
		// the swing's line is declared to the voxel authority while the blow lands
		VoxelBridge.declareStrike(todd, aim.subtract(dir.scale(1.2)), aim.add(dir.scale(1.2)));
		// landing stays true only for the doHurtTarget call; the finally clears it and the
		// declared strike even when that call throws.
		landing = true;
		try {
			todd.doHurtTarget(t);
		} finally {
			landing = false;
			VoxelBridge.clearStrike(todd);
		}
	}

	/**
	 * Determine if the target can be hit and make the attack effects.
	 * ({@code true = hurts} / {@code false = does nothing})
	 */
	boolean hit(Entity e) {
		// Creative and spectator players are never damaged and get no shield break or sound.
		if (e instanceof Player sp
				&& (sp.isCreative() || sp.isSpectator()))
			return false;
		// players the authority says he spares
		if (e instanceof ServerPlayer sp && Authority.avoids(todd, sp))
			return false;
		// Outside a landing blow, the chop animation plays here, since a landing swing already
		// played its own action in swingAt.
		if (!landing && !todd.isWerewolf())
			todd.playAction(Todd.Action.CHOP);
		if (e instanceof ServerPlayer sp && sp.isUsingItem() && sp.getUseItem().is(Items.SHIELD)) {
			// A raised shield is lowered and put on a 100-tick cooldown before the damage is
			// dealt.
			sp.getCooldowns().addCooldown(Items.SHIELD, 5 * 20);
			sp.stopUsingItem();
			todd.level().broadcastEntityEvent(sp, (byte) 30);
		}
		boolean hit = todd.superHurtTarget(e);
		// When superHurtTarget reports no damage, no sound, bleed or bark follows.
		if (!hit)
			return false;
		// Hit SFX
		todd.level().playSound(null, todd.blockPosition(), todd.isWerewolf() ? SoundEvents.RAVAGER_ATTACK : SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE,
				1.0f, todd.isWerewolf() ? 0.7f : 0.9f);
		if (e instanceof ServerPlayer sp && (pending == null || pending.edged))
			sp.addEffect(new MobEffectInstance(ToddItems.BLEED, 20 * (todd.isWerewolf() && "bite".equals(lastWolfMove) ? 12 : 8), todd.isWerewolf() && "bite".equals(lastWolfMove) ? 2 : todd.isWerewolf() ? 1 : 0, false, true, true));
		// Each damaging hit on a player has a 20% chance of a hit bark.
		if (e instanceof ServerPlayer sp && todd.getRandom().nextFloat() < 0.2f)
			Talk.bark(todd, sp, "hit");
		return true;
	}

	/**
	 * Execution: absorption and invulnerability are cleared, then a blow of at
	 * least 200 or ten times the player's max health lands, and a generic kill
	 * follows if the player somehow survives it.
	 */
	public void executeFromBehind(ServerPlayer sp) {
		todd.playAction(Todd.Action.CHOP);
		todd.level().playSound(null, sp.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.HOSTILE, 1.2f,
				0.7f);
		((ServerLevel) todd.level()).sendParticles(ParticleTypes.DAMAGE_INDICATOR,
				sp.getX(), sp.getEyeY(), sp.getZ(), 6, 0.2, 0.2, 0.2, 0.1);
		// the blow is declared as a downward cut through the head, along the
		// line from Todd to the player
		Vec3 face = sp.position().subtract(todd.position()).multiply(1, 0, 1).normalize();
		Vec3 aim = sp.getEyePosition();
		VoxelBridge.declareStrike(todd, aim.add(0, 0.6, 0).subtract(face.scale(0.6)),
				aim.add(face.scale(0.6)).add(0, -0.4, 0));
		try {
			// Absorption and invulnerability ticks are cleared first, so the blow is neither
			// soaked up nor ignored.
			sp.setAbsorptionAmount(0.0f);
			sp.invulnerableTime = 0;
			// Damage is the larger of 200 and ten times max health: 200 for a 20-health player,
			// 400 for a 40-health one.
			sp.hurt(todd.damageSources().mobAttack(todd), Math.max(200.0f, sp.getMaxHealth() * 10.0f));
			if (sp.isAlive())
				sp.hurt(todd.damageSources().genericKill(), Float.MAX_VALUE);
		} finally {
			// The finally clears the declared strike even if a hurt call throws.
			VoxelBridge.clearStrike(todd);
		}
	}

	/** ticks between reads of the body's injuries */
	private static final int INJURY_READ_TICKS = 5;

	/**
	 * The authority's view of his body — bits in {@link VoxelBodies} — cached to
	 * a few readings a second, so the swing path can ask freely.
	 */
	public int injuryBits() {
		// A fresh read happens once five or more ticks have passed, or when tickCount has dropped
		// below the last read tick; the initial -100 makes the first call always read.
		if (todd.tickCount - injuryCheck >= INJURY_READ_TICKS || todd.tickCount < injuryCheck) {
			injuryCheck = todd.tickCount;
			injuryBits = VoxelBodies.injuries(todd);
		}
		return injuryBits;
	}

	/** Either axe arm broken. */
	public boolean axeHandDown() {
		return (injuryBits() & 3) != 0;
	}

	/** Either knife arm broken. */
	public boolean knifeHandDown() {
		return (injuryBits() & 0xc) != 0;
	}

	/** Id of the movement-speed modifier for his leg injuries. */
	private static final ResourceLocation INJURY_SPEED = ResourceLocation.fromNamespaceAndPath("toddfang", "injuries");

	/** The injury bits last applied to his speed; -1 before the first. */
	private int appliedInjuries = -1;

	private void tickInjuries() {
		// checked every 10 ticks, and only reapplied when the bits change
		if (todd.tickCount % 10 != 0)
			return;
		int b = injuryBits();
		// appliedInjuries starting at -1 forces the first run through, so any leftover modifier is
		// cleared even when the bits are zero.
		if (b == appliedInjuries)
			return;
		appliedInjuries = b;
		// each leg injury takes a quarter or a half off; never below 8% of his speed
		double f = 1.0;
		// Example: bits 0x10 and 0x20 leave f = 0.25, a modifier of -0.75; all four give f = -0.5,
		// clamped to 0.08, a modifier of -0.92.
		if ((b & 0x10) != 0) f -= 0.25;
		if ((b & 0x40) != 0) f -= 0.25;
		if ((b & 0x20) != 0) f -= 0.5;
		if ((b & 0x80) != 0) f -= 0.5;
		AttributeInstance speed = todd
				.getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed == null) return;
		// The old modifier is removed first so the id never stacks; when f stays 1.0 nothing is
		// re-added and his speed returns to normal.
		speed.removeModifier(INJURY_SPEED);
		if (f < 1.0)
			speed.addTransientModifier(new AttributeModifier(
					INJURY_SPEED, Math.max(0.08, f) - 1.0,
					AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
	}
}
