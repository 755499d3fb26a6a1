/*
 * Switches Todd between modes, each run by one Act. tick drives the current act; when the act
 * returns a next mode, tick records the ending act's episode on the mark's Bond and starts the
 * next act through go. go stops the old act and resets movement, the held item and crouching. It
 * then syncs the mode, logs the change into a history of 12 entries and starts the new act. Modes
 * whose meets() is true also schedule an encounter count on the mark's pacing; all switching
 * happens on the server only.
 */
package com.example.toddfang.todd;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Episodes;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Pacing;
import com.example.toddfang.todd.act.Act;
import com.example.toddfang.todd.act.FleeAct;
import com.example.toddfang.todd.act.LeaveAct;
import com.example.toddfang.todd.act.RoutineAct;
import com.example.toddfang.todd.act.SceneAct;
import com.example.toddfang.todd.act.TransformAct;
import com.example.toddfang.todd.act.WatchAct;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Loop;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Holds the act.
 */
public final class Director {
	private final Todd todd;

	private Act act;

	private Act previous;

	private Mode mode = Mode.ROUTINE;

	private int modeAge;

	private final Deque<String> history = new ArrayDeque<>();

	@Nullable
	private Episodes.Kind lastEpisode;

	Director(Todd todd) {
		this.todd = todd;
	}

	public Mode mode() {
		return mode;
	}

	public int modeAge() {
		return modeAge;
	}

	public Act act() {
		return act;
	}

	/** the act we came out of */
	@Nullable
	public Act previous() {
		return previous;
	}

	/** Start the act the mode stands for, with the default recipe for it. */
	public void go(Mode m, String why) {
		Act a = defaultAct(m);
		// Only modes that defaultAct handles have a default act; any other mode goes to ROUTINE,
		// with the requested mode added to the reason.
		if (a == null)
			// no default act for this mode: fall back to the routine
			go(Mode.ROUTINE, new RoutineAct(todd),
					why + "; " + m + " without a target");
		else
			go(m, a, why);
	}

	/**
	 * Stop the act behind and start this one. {@code why} goes in the log, so a
	 * line always says what triggered it.
	 */
	public void go(Mode m, Act next, String why) {
		// On the client nothing changes, not even the log.
		if (todd.level().isClientSide)
			return;
		if (act != null)
			act.stop();
		// previous keeps the stopped act, and is null on the very first switch.
		previous = act;
		if (todd.isSleeping())
			todd.stopSleeping();
		String line = mode + " -> " + m + " (" + why + ")";
		ToddFangMod.LOGGER.info("[Todd] {}", line);
		history.addFirst(todd.tickCount + ": " + line);
		// The history keeps the 12 newest lines, with the newest at the front.
		while (history.size() > 12)
			history.removeLast();
		mode = m;
		modeAge = 0;
		act = next;
		todd.mobility.cancel();
		todd.manner.hold(ItemStack.EMPTY);
		todd.legs.stop();
		todd.legs.crouch(false);
		todd.syncMode(m);
		act.start();
		// lastEpisode is cleared only after start(), so the starting act can still read the
		// episode the ending act left.
		lastEpisode = null;
		if (m.meets())
			todd.delayed(0, this::countEncounter);
	}

	/**
	 * Records an encounter with the mark on his pacing, unless
	 * {@code toEncounter()} is still at least half of {@link Pacing#ENCOUNTER_MIN}.
	 */
	private void countEncounter() {
		ServerPlayer p = todd.mark();
		if (p == null)
			return;
		Bond b = Bond.of(p);
		if (b.pacing.toEncounter() >= Pacing.ENCOUNTER_MIN / 2)
			return;
		ServerLevel level = (ServerLevel) todd.level();
		// Friend-phase bonds are given a Loop.friendly value and all others a Loop.plan value; the
		// bond is then saved back to the player.
		b.pacing.encountered(b.intent.phase() == Intent.Phase.FRIEND
				? Loop.friendly(level, 2L) : Loop.plan(level, 2L));
		b.save(p);
	}

	/**
	 * Records an episode on the mark's bond.
	 */
	private void remember(Episodes.Kind k) {
		lastEpisode = k;
		ServerPlayer p = todd.mark();
		if (p == null)
			return;
		Bond b = Bond.of(p);
		b.episodes.happened(k, Loop.plan(
				(ServerLevel) todd.level(),
				Loop.key("episode")));
		b.save(p);
		ToddFangMod.LOGGER.info("[Todd] si ricorda: {}", k);
	}

	/** The last episode remembered during the current act, or null. */
	@Nullable
	public Episodes.Kind lastEpisode() {
		return lastEpisode;
	}

	/**
	 * Drive the current act one tick and switch modes when it asks for one.
	 */
	void tick() {
		if (act == null)
			go(Mode.ROUTINE, "startup");
		modeAge++;
		Act ticked = act;
		Mode next = act.tick();
		// an act replaced during its own step has no say in what comes next
		if (next == null || act != ticked)
			return;
		// the ending act's episode is remembered before the next act starts
		if (act.episode != null)
			remember(act.episode);
		// The ending act's why becomes the logged reason for the switch.
		go(next, act.why);
	}

	/**
	 * The default act for a mode, or null when it has none.
	 */
	private Act defaultAct(Mode m) {
		return switch (m) {
			case WATCH -> new WatchAct(todd);
			case FLEE -> new FleeAct(todd, null);
			case SCENE -> new SceneAct(todd);
			case TRANSFORM -> new TransformAct(todd);
			case LEAVE -> new LeaveAct(todd, false);
			case ROUTINE -> new RoutineAct(todd);
			// Any mode not listed yields null, which go(Mode, String) turns into a routine.
			default -> null;
		};
	}

	/** The mode change log, newest first. */
	public Iterable<String> history()
	{
		return history;
	}
}
