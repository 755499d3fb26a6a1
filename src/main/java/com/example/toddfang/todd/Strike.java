/*
 * Defines attack moves, each with a Todd.Action, a windup count and an edged flag. fwd, right and
 * up give the swing direction in the attacker's facing frame. height and side place the aim point
 * as fractions of the target's bounding box. choose builds a weight per move from the target's
 * position, movement and blocking, then makes a weighted random pick.
 */
package com.example.toddfang.todd;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Attack moves: each has a windup, a swing direction relative to the
 * attacker's facing, and an aim point on the target.
 */
public enum Strike {
	CHOP(Todd.Action.CHOP, 6, 0.55, 0, -0.85, 0.85, 0, true),
	SLASH(Todd.Action.SLASH, 4, 0.35, -0.94, 0, 0.66, 0.30, true),
	BACKSLASH(Todd.Action.BACKSLASH, 4, 0.35, 0.94, 0, 0.66, -0.30, true),
	RISING(Todd.Action.RISING, 4, 0.50, 0.35, 0.8, 0.40, 0.20, true),
	THRUST(Todd.Action.THRUST, 4, 1.00, 0, 0.05, 0.62, 0, true),
	SWEEP(Todd.Action.SWEEP, 6, 0.30, -0.95, -0.05, 0.22, 0.25, true),
	BASH(Todd.Action.BASH, 5, 0.9, 0, -0.25, 0.88, 0, false),
	KICK(Todd.Action.KICK, 8, 1.0, 0, 0.2, 0.36, 0, false);

	public final Todd.Action action;
	public final int windup;
	private final double fwd;
	private final double right;
	private final double up;
	private final double height;
	/**
	 * Positive values shift the aim toward (-facing.z, 0, facing.x), scaled by the target's width.
	 */
	private final double side; // sideways aim offset, in target widths

	public final boolean edged;

	Strike(Todd.Action action, int windup, double fwd, double right, double up, double height, double side,
			boolean edged) {
		this.action = action;
		this.windup = windup;
		this.fwd = fwd;
		this.right = right;
		this.up = up;
		this.height = height;
		this.side = side;
		this.edged = edged;
	}

	/** Swing direction in world space for the given horizontal facing. */
	public Vec3 worldDirection(Vec3 facing) {
		// facing is expected to be horizontal, so r is its 90° turn. For facing (0,0,1), r is
		// (-1,0,0).
		Vec3 r = new Vec3(-facing.z, 0, facing.x);
		// Only the ratios matter after normalizing. For example, SLASH is mostly sideways with a
		// slight forward part.
		return facing.scale(fwd).add(r.scale(right)).add(0, up, 0).normalize();
	}

	/** Point on the target this strike aims at. */
	public Vec3 aimPoint(LivingEntity target, Vec3 facing) {
		Vec3 r = new Vec3(-facing.z, 0, facing.x);
		return target.position().add(0, height * target.getBbHeight(), 0)
				.add(r.scale(side * target.getBbWidth()));
	}

	/**
	 * Weighted random pick of the next strike for the target's position and
	 * stance. With injury bits 0-1 set only KICK is possible, and none
	 * (null) when bit 5 or 7 is also set.
	 */
	public static Strike choose(Todd todd, LivingEntity target, Strike last, int injuries) {
		// This returns before any distance or weight work, so injured picks cost nothing and skip
		// the random roll.
		if ((injuries & 0b11) != 0) return (injuries & 0b10100000) != 0 ? null : KICK;

		double dy = target.getY() - todd.getY();
		double dist = todd.distanceTo(target);
		double[] w = new double[values().length];
		w[CHOP.ordinal()] = 25;
		w[SLASH.ordinal()] = 30;
		w[BACKSLASH.ordinal()] = 20;
		w[RISING.ordinal()] = 8;
		w[THRUST.ordinal()] = 15;
		w[SWEEP.ordinal()] = 8;
		w[BASH.ordinal()] = dist < 1.5 ? 18 : 0;
		w[KICK.ordinal()] = 4;

		// A target lower than 0.8 below or under one block tall favours CHOP and THRUST and
		// removes SWEEP.
		if (dy < -0.8 || target.getBbHeight() < 1) {
			w[CHOP.ordinal()] += 40;
			w[THRUST.ordinal()] += 20;
			w[SLASH.ordinal()] = w[BACKSLASH.ordinal()] = 5;
			w[SWEEP.ordinal()] = 0;
		} else if (dy > 0.8 || !target.onGround()) {
			w[RISING.ordinal()] += 40;
			w[CHOP.ordinal()] = 5;
		}
		if (target.isSprinting()) w[SWEEP.ordinal()] += 22;
		if (target.isBlocking()) {
			w[SWEEP.ordinal()] += 25;
			w[KICK.ordinal()] += 25;
			w[BASH.ordinal()] += dist < 2 ? 15 : 0;
		}
		// Cuts the previous move's weight to 35% so the same move is less likely twice in a row.
		if (last != null) w[last.ordinal()] *= 0.35;

		double total = 0;
		for (double x : w) total += x;
		double roll = todd.getRandom().nextDouble() * total;
		for (int i = 0; i < w.length; i++)
			if ((roll -= w[i]) < 0) return values()[i];
		// Reached only if floating-point rounding leaves roll non-negative after every
		// subtraction.
		return CHOP;
	}
}
