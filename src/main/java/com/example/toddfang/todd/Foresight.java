/*
 * Guesses where a player will be from their learned movement habits in Tracks and from what Todd
 * currently sees. intercept picks a spot ahead of the player to wait at, and refuge tells whether
 * a flight heads for the player's home or habitual mine. knowsLine builds a line from the voice
 * pack that hints at what he knows, then puts a cooldown on the bond. Each returns null when its
 * config switch is off or nothing fits; all methods are static and the class keeps no state
 * besides two public tunables.
 */
package com.example.toddfang.todd;

import com.example.toddfang.ToddConfig;
import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Habits;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Rng;
import com.example.toddfang.talk.Lines;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Tracks;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * He knows you.
 *
 * <p>Reads the player's learned habits ({@link Tracks#habits}) and his own
 * sight to guess where a player is headed: where to cut them off, where a
 * flight leads (home or their mine), and lines that let the player know he
 * knows. All of it is behind {@link ToddConfig#foresight} and
 * {@link ToddConfig#knowsLines}.
 */
public final class Foresight {
	private Foresight() {
	}

	/** Where to wait to cut the player off, or null. */
	@Nullable
	public static BlockPos intercept(Todd todd, ServerPlayer p) {
		if (!ToddConfig.foresight.get())
			return null;
		ServerLevel level = (ServerLevel) todd.level();
		boolean sees = todd.senses.toddSees;
		// An unseen player is placed at Tracks.lastKnown and given no velocity, so only the habit
		// route can pick a spot then.
		Vec3 from = sees ? p.position() : Tracks.lastKnown(p, 6);
		if (from == null)
			return null;
		Vec3 v = sees ? todd.senses.markVelocity.multiply(1, 0, 1) : Vec3.ZERO;
		Habits h = Tracks.habits(p);
		int here = Habits.keyAt(from.x, from.z);
		// the road the player usually takes: a ground spot three, then two,
		// steps ahead of where they are on it
		if (h.confident()) {
			// The farther guess, three steps ahead, is tried before the two-step one.
			for (int steps = 3; steps >= 2; steps--) {
				Habits.Guess g = h.ahead(here, steps);
				if (!g.known() || g.confidence() < 0.3)
					continue;
				BlockPos at = Tracks.groundAt(level, g.key());
				if (at == null)
					continue;
				double d = Math.sqrt(at.distToCenterSqr(from));
				// Spots nearer than 36 or farther than 110 blocks from the player are skipped.
				if (d < 36 || d > 110)
					continue;
				// not behind the player's heading
				if (v.lengthSqr() > 0.004
						&& v.normalize().dot(Vec3.atCenterOf(at).subtract(from).multiply(1, 0, 1).normalize()) < 0.3)
					continue;
				ToddFangMod.LOGGER.info("[Todd] sa: fai sempre questa strada, ti aspetta a {} ({} passi, fiducia {}%)",
						at.toShortString(), steps, Math.round(g.confidence() * 100));
				return at;
			}
		}
		// otherwise, when he sees the player moving, a spot 60 blocks ahead
		// along their heading
		if (!sees || v.lengthSqr() < 0.012)
			return null;
		Vec3 ahead = p.position().add(v.normalize().scale(60));
		// The ground search near the point 60 blocks ahead may find nothing, and null is then
		// returned.
		BlockPos at = Spots.ground(level, BlockPos.containing(ahead.x, p.getY(), ahead.z), 8);
		if (at != null)
			ToddFangMod.LOGGER.info("[Todd] sa: ti ha visto andare verso {}, ti taglia la strada",
					at.toShortString());
		return at;
	}

	/**
	 * The place a flight is heading for — the player's home or their mine — or
	 * null when it leads to neither.
	 */
	@Nullable
	public static BlockPos refuge(Todd todd, ServerPlayer p, Vec3 flee) {
		if (!ToddConfig.foresight.get())
			return null;
		Vec3 dir = flee.multiply(1, 0, 1);
		// A flight vector with almost no horizontal part gives no direction to test.
		if (dir.lengthSqr() < 1.0E-4)
			return null;
		dir = dir.normalize();
		Bond b = Bond.of(p);
		Vec3 from = todd.senses.lastSeenAt;
		// home first, if it lies along the run
		if (b.home != null && toward(from, dir, Vec3.atCenterOf(b.home))) {
			ToddFangMod.LOGGER.info("[Todd] sa: scappi verso casa");
			return b.home;
		}
		// else the mine the player's habits point to
		Habits.Guess mine = Tracks.habits(p).mine();
		if (mine.known()) {
			BlockPos at = Tracks.groundAt((ServerLevel) todd.level(), mine.key());
			if (at != null && toward(from, dir, Vec3.atCenterOf(at))) {
				ToddFangMod.LOGGER.info("[Todd] sa: scappi verso la tua miniera");
				return at;
			}
		}
		return null;
	}

	/** Whether a place lies ahead along the run line. */
	private static boolean toward(Vec3 from, Vec3 dir, Vec3 at) {
		Vec3 to = at.subtract(from).multiply(1, 0, 1);
		double d = to.length();
		// between 12 and 220 blocks away, close to the run's heading
		return d > 12 && d < 220 && dir.dot(to.normalize()) > 0.55;
	}

	/** Cooldown put on the bond after a knows line. */
	public static int KNOWS_COOLDOWN_S = 10 * 60;

	/** Tunable chance for an intercept. */
	public static double interceptChance = 0.6;

	/**
	 * A line saying what he knows about this player — their mine, when they go
	 * out, or where their home is — or null. Laid behind
	 * {@link #KNOWS_COOLDOWN_S} and {@link ToddConfig#knowsLines} so it stays
	 * rare and so the whole class can be taken out at once. It names only a
	 * compass word or a time of day, never coordinates.
	 */
	@Nullable
	public static String knowsLine(Todd todd, ServerPlayer p, Rng rng) {
		Bond b = Bond.of(p);
		if (b.knowsCooldown > 0 || !ToddConfig.knowsLines.get())
			return null;
		Habits h = Tracks.habits(p);
		if (!h.confident())
			return null;
		String line = null;
		String what = null;
		Habits.Guess mine = h.mine();
		int homeKey = b.home == null ? -1 : Habits.keyAt(b.home.getX(), b.home.getZ());
		Habits.Part out = h.outingPart(homeKey);
		// start at a random fact and try each once
		int pick = rng.nextInt(3);
		for (int i = 0; i < 3 && line == null; i++) {
			switch ((pick + i) % 3) {
				case 0 -> {
					if (mine.known() && mine.confidence() > 0.35) {
						double[] c = Habits.center(mine.key());
						line = fill(rng, "knows.mine",
								compass(p.getX(), p.getZ(), c[0], c[1]), null);
						what = "la tua miniera";
					}
				}
				case 1 -> {
					if (out != null) {
						line = fill(rng, "knows.outing", null, partWord(out));
						what = "a che ora esci (" + out + ")";
					}
				}
				default -> {
					if (b.home != null) {
						line = fill(rng, "knows.home",
								compass(todd.getX(), todd.getZ(), b.home.getX(), b.home.getZ()),
								null);
						what = "dov'e' casa tua";
					}
				}
			}
		}
		if (line == null)
			return null;
		// The cooldown is set and saved only when a line was actually made.
		b.knowsCooldown = KNOWS_COOLDOWN_S;
		b.save(p);
		ToddFangMod.LOGGER.info("[Todd] sa: te lo fa capire ({})", what);
		return line;
	}

	/** Fill a line from the voice pack, or null if there is no pool for the key. */
	@Nullable
	private static String fill(Rng rng, String key, @Nullable String dir, @Nullable String part) {
		String[] pool = Lines.pool(key, Intent.Phase.FRIEND);
		if (pool == null)
			return null;
		// Lines always come from the FRIEND pool, whatever the bond's phase, and each placeholder
		// is replaced only when a value is given.
		String s = pool[rng.nextInt(pool.length)];
		if (dir != null)
			s = s.replace("{dir}", dir);
		if (part != null)
			s = s.replace("{part}", part);
		return s;
	}

	/**
	 * A compass word for the direction from (x, z) to (tx, tz), by the larger of
	 * the two horizontal offsets.
	 */
	static String compass(double x, double z, double tx, double tz) {
		double dx = tx - x;
		double dz = tz - z;
		// Ties go to the z axis, and negative z reads as north: an offset of dx 10, dz -30 gives
		// "up north".
		if (Math.abs(dx) > Math.abs(dz))
			return dx > 0 ? "out east" : "out west";
		return dz > 0 ? "down south" : "up north";
	}

	/** Words for a part of the day. */
	static String partWord(Habits.Part p) {
		return switch (p) {
			case MORNING -> "at first light";
			case AFTERNOON -> "after noon";
			case EVENING -> "come dusk";
			case NIGHT -> "in the dead of night";
		};
	}

}
