/*
 * Answers spatial questions for moving, reaching and hiding, using block collision shapes, fluid
 * tags and ray clips against the level. standable is the base test that the other searches build
 * on. walkable, stepOff and reachStand call it directly, and ground wraps it in a vertical scan
 * that behindPlayer, hidingSpots and outOfSight rely on. sees casts a visual-shape ray and backs
 * stepOff and outOfSight, while touches casts a collider ray for reachStand. All methods are
 * static and keep no state, so they can be called in any order.
 */
package com.example.toddfang.todd;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * World queries: standing spots, walkability, sightlines and hiding places.
 */
public final class Spots {
	private Spots() {}

	/**
	 * A feet position with a collidable block below, two blocks of free room,
	 * no water at the feet and no lava at or below the feet.
	 */
	public static boolean standable(Level level, BlockPos feet) {
		return !level.getBlockState(feet.below()).getCollisionShape(level, feet.below()).isEmpty()
				&& level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
				&& level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty()
				&& !level.getFluidState(feet).is(FluidTags.WATER)
				&& !level.getFluidState(feet.below()).is(FluidTags.LAVA)
				&& !level.getFluidState(feet).is(FluidTags.LAVA);
	}

	/** How far down stepOff looks for a floor. */
	private static final int STEP_OFF_FALL = 6;

	/**
	 * Samples the horizontal path every half block at three lateral offsets, -0.35, 0 and +0.35,
	 * to approximate body width. Each sample is lifted 0.2 so it lands in the feet block. Height
	 * change is ignored, so every sample uses the start's height, and the end point itself is
	 * never tested because t < len. For example, a 2-block path tests t = 0.5, 1.0 and 1.5, which
	 * is 9 standable checks; anything under 0.5 blocks returns true without checking.
	 */
	public static boolean walkable(Level level, Vec3 start, Vec3 end) {
		Vec3 d = end.subtract(start).multiply(1.0, 0.0, 1.0);
		double len = d.length();
		if (len < 0.5) return true;
		Vec3 step = d.scale(1 / len);
		// Left-hand perpendicular of the unit step, since (x, z) rotated gives (-z, x).
		Vec3 side = new Vec3(-step.z, 0, step.x).scale(0.35);
		for (double t = 0.5; t < len; t += 0.5)
			for (int s = -1; s <= 1; s++)
				if (!standable(level, BlockPos.containing(start.add(step.scale(t)).add(side.scale(s)).add(0, 0.2, 0)))) return false;
		return true;
	}

	/**
	 * A standable spot within 5 blocks horizontally, from one block up to
	 * STEP_OFF_FALL blocks down, closest to {@code toward} and visible from
	 * the current feet position.
	 */
	@Nullable
	public static BlockPos stepOff(Level level, BlockPos feet, Vec3 toward) {
		BlockPos best = null;
		double bd = Double.MAX_VALUE;
		Vec3 eye = Vec3.atBottomCenterOf(feet).add(0, 1.2, 0);
		for (int dx = -5; dx <= 5; dx++)
			for (int dz = -5; dz <= 5; dz++) {
				// Skips the own column and keeps the search inside a radius-5 circle, dropping the
				// box corners.
				if (dx == 0 && dz == 0 || dx * dx + dz * dz > 25) continue;
				// Scans each column from one block up downward, so the first standable cell found
				// is the highest floor.
				for (int dy = 1; dy >= -STEP_OFF_FALL; dy--) {
					BlockPos p = feet.offset(dx, dy, dz);
					if (!standable(level, p)) continue;
					// lower spots score slightly better
					double d = Vec3.atBottomCenterOf(p).distanceTo(toward) + dy * 0.5;
					// The ray cast only runs for a candidate that already beats the best score.
					if (d < bd && sees(level, eye, Vec3.atBottomCenterOf(p).add(0, 0.5, 0))) {
						bd = d;
						best = p.immutable();
					}
					// Breaks even when the spot was rejected for score or sight, so a hidden top
					// floor hides any lower floor in the same column.
					break; // topmost floor in this column only
				}
			}
		return best;
	}

	/** Scan near a point for a standable spot (vertical tolerance for slopes). */
	@Nullable
	public static BlockPos ground(Level level, BlockPos around, int range) {
		// dy = 0 is tried twice, then below before above at each distance. With range 3 the
		// offsets are 0, 0, -1, +1, -2, +2, -3, +3, so the nearest cell wins and lower wins ties.
		for (int dy = 0; dy <= range; dy++)
			for (int s : new int[] { -1, 1 }) {
				BlockPos p = around.above(dy * s);
				if (standable(level, p)) return p;
			}
		return null;
	}

	/**
	 * Standing spot nearest to {@code from} whose eye is within reach of the
	 * target block's center and has a clear line to it.
	 */
	@Nullable
	public static BlockPos reachStand(Level level, BlockPos target, BlockPos from) {
		BlockPos best = null;
		double bd = Double.MAX_VALUE;
		double reach = 4.0 * 4.0; // squared reach distance
		Vec3 c = Vec3.atCenterOf(target);
		// Candidate feet span a 7x7 area from four below to two above the target.
		for (BlockPos f : BlockPos.betweenClosed(target.offset(-3, -4, -3), target.offset(3, 2, 3))) {
			// Excludes standing in, on top of, or directly under the target block.
			if (f.equals(target) || f.above().equals(target) || f.below().equals(target)) continue;
			Vec3 eye = Vec3.atBottomCenterOf(f).add(0, 1.62, 0);
			// The cheap distance and standable tests run before the ray cast. Reach is measured
			// from a 1.62 eye height to the block centre.
			if (eye.distanceToSqr(c) > reach || !standable(level, f)) continue;
			if (!touches(level, eye, target)) continue;
			double d = f.distSqr(from);
			if (d < bd) {
				bd = d;
				best = f.immutable();
			}
		}
		return best;
	}

	static boolean touches(Level level, Vec3 eye, BlockPos target) {
		BlockHitResult hit = level.clip(new ClipContext(eye, Vec3.atCenterOf(target),
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
		// A miss counts, and so does a hit on any block closer than 1.8 to the target. This
		// accepts hitting the target itself or a neighbour the ray clips on the way in.
		return hit.getType() == HitResult.Type.MISS || hit.getBlockPos().closerThan(target, 1.8);
	}

	/** True when `at` lies within `deg` degrees of directly behind the player, or on the player. */
	public static boolean behind(Player p, Vec3 at, double deg) {
		// Works in the horizontal plane only; pitch is dropped from the look vector.
		Vec3 look = p.getViewVector(1).multiply(1.0, 0.0, 1.0).normalize();
		Vec3 to = at.subtract(p.position()).multiply(1.0, 0.0, 1.0);
		// Offsets under 0.01 blocks count as behind, which also avoids normalizing a zero vector.
		if (to.lengthSqr() < 1.0E-4) return true;
		// With deg = 60 the threshold is cos 120° = -0.5, so the point must lie more than 120°
		// from the facing direction.
		return look.dot(to.normalize()) < Math.cos(Math.toRadians(180 - deg));
	}

	public static boolean sees(Level level, Vec3 eye, Vec3 at) {
		return level.clip(new ClipContext(eye, at, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE,
				CollisionContext.empty())).getType() == HitResult.Type.MISS;
	}

	/** Ground point just behind the player (directly out of the facing cone). */
	@Nullable
	public static BlockPos behindPlayer(ServerLevel level, Player p, double dist) {
		Vec3 back = p.getViewVector(1).multiply(-1, 0, -1).normalize().scale(dist);
		return ground(level, BlockPos.containing(p.position().add(back)), 4);
	}

	/**
	 * Hiding candidates near `around`: expanding rings of ground points
	 * with roof, leaf, or door cover.
	 */
	public static List<BlockPos> hidingSpots(ServerLevel level, BlockPos around, int radius, int max) {
		List<BlockPos> out = new ArrayList<>();
		// Rings grow by 2 out to radius, with 8 points each. Adding r radians to the angle
		// staggers successive rings. Both loops stop as soon as max spots are collected.
		for (int r = 2; r <= radius && out.size() < max; r += 2)
			for (int i = 0; i < 8 && out.size() < max; i++) {
				double a = i * Math.PI / 4 + r;
				BlockPos c = ground(level, around.offset((int) Math.round(Math.cos(a) * r), 0, (int) Math.round(Math.sin(a) * r)), 3);
				if (c == null) continue;
				// A roof is any block over the head cell that hides the sky. Leaves are checked
				// two above or to the north only.
				boolean roof = !level.canSeeSky(c.above());
				boolean leaves = level.getBlockState(c.above(2)).is(BlockTags.LEAVES)
						|| level.getBlockState(c.north()).is(BlockTags.LEAVES);
				boolean door = level.getBlockState(c.north()).is(BlockTags.DOORS)
						|| level.getBlockState(c.south()).is(BlockTags.DOORS)
						|| level.getBlockState(c.east()).is(BlockTags.DOORS)
						|| level.getBlockState(c.west()).is(BlockTags.DOORS);
				if (roof || leaves || door) out.add(c);
			}
		return out;
	}

	/**
	 * Ground spot between `min` and `max` from the player that the player
	 * cannot see, fanning out from the direction of `from` (or from behind
	 * the player when `from` is on top of them).
	 */
	@Nullable
	public static BlockPos outOfSight(ServerLevel level, Player p, Vec3 from, double min, double max) {
		Vec3 dir = from.subtract(p.position()).multiply(1.0, 0.0, 1.0);
		// When from sits within 0.01 of the player, the fan starts from the player's backward view
		// instead.
		if (dir.lengthSqr() < 1.0E-4) dir = p.getViewVector(1).multiply(-1, 0, -1);
		dir = dir.normalize();
		for (int i = 0; i < 12; i++) {
			// The angle goes 0, 0, +0.45, -0.45, +0.9, -0.9 and so on up to -2.25 radians,
			// alternating sides of dir.
			double ang = (i % 2 == 0 ? 1 : -1) * (i / 2) * 0.45;
			Vec3 d = new Vec3(dir.x * Math.cos(ang) - dir.z * Math.sin(ang), 0,
					dir.x * Math.sin(ang) + dir.z * Math.cos(ang));
			// i*37%10 gives 0, 7, 4, 1, 8, 5, 2, 9, 6, 3, 0, 7. The distance is therefore fixed
			// per try and never quite reaches max.
			double dist = min + (max - min) * (i * 37 % 10) / 10.0; // pseudo-random band
			BlockPos c = ground(level, BlockPos.containing(p.position().add(d.scale(dist))), 5);
			// The hidden test aims at 1.6 above the spot's floor; the first spot that test hides
			// is returned.
			if (c != null && !sees(level, p.getEyePosition(), Vec3.atBottomCenterOf(c).add(0, 1.6, 0)))
				return c;
		}
		return null;
	}
}
