/*
 * Runs one ambush scheme against a single player, with age from Act setting every time limit. step
 * routes the scheme to a handler: SLEEP_KNIFE and AFTER_VICTORY have their own, ROUTE_AMBUSH waits
 * at a hide near the road until sprung and then falls through to the shared backstab, and any
 * other scheme backstabs directly. Handlers move Todd through legs, strike through combat or
 * knives, and either end the act with done or hand over to a HuntAct through the director;
 * otherwise they return null. hidden tells Veil which schemes may turn Todd invisible.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.mind.Episodes;
import com.example.toddfang.mind.Scheme;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Todd's ambush schemes against a player: backstab, waiting on a road,
 * striking after a victory, and the sleep knife.
 */
public final class AmbushAct extends Act {

    private final ServerPlayer p;
    private final Scheme scheme;
    /** Scheme-specific state. */
    private boolean thrown;
    /**
     * Counts afterVictory ticks so a new path goal is issued only every tenth one.
     */
    private int sideStep;

    /** Road to wait on; without it the route ambush falls back to a backstab. */
    @Nullable
    private final BlockPos road;
    /**
     * Hide spot chosen once by InterceptAct.hideNear on the first lieInWait tick and reused after
     * that.
     */
    @Nullable
    private BlockPos lair;
    /**
     * Once set it never clears: step routes ROUTE_AMBUSH to backstab for the rest of the act and
     * describe drops the road note.
     */
    private boolean sprung;

    public AmbushAct(Todd todd, ServerPlayer p, Scheme scheme) {
        this(todd, p, scheme, null);
    }

    public AmbushAct(Todd todd, ServerPlayer p, Scheme scheme, @Nullable BlockPos road) {
        super(todd);
        this.p = p;
        this.scheme = scheme;
        this.road = road;
    }

    @Override
    public void start() {
        // Starts unarmed; backstab and afterVictory arm Todd only when near enough to strike.
        todd.setArmed(false);
        if (scheme == Scheme.AFTER_VICTORY)
            Talk.bark(todd, p, "after.victory");
    }

    @Override
    protected Mode step() {
        // Ends as soon as the player dies or changes level, before any scheme runs.
        if (!p.isAlive() || p.level() != todd.level()) return done(Mode.LEAVE, "gone");
        // Give up if no chance came in time
        if (age > 3000) return done(Mode.ROUTINE, "the chance never came");
        return switch (scheme) {
            case SLEEP_KNIFE -> sleepKnife();
            case AFTER_VICTORY -> afterVictory();
            case ROUTE_AMBUSH -> sprung || road == null ? backstab() : lieInWait();
            default -> backstab();
        };
    }

    /** Get behind, close silently, kill from the blind side. */
    private Mode backstab() {
        double d = todd.distanceTo(p);
        boolean back = Spots.behind(p, todd.position(), 75D);

        // Being seen within 10 blocks blows the ambush; the age > 20 check ignores the first 20
        // ticks of the act.
        if (d < 10D && todd.senses.seenByMark && age > 20) {
            todd.legs.crouch(false);
            Bond.observe(p, Theory.Evidence.AVOIDED_MY_AMBUSH);
            Talk.bark(todd, p, "ambush.blown");
            // With high intent he drops the pretence and hunts openly
            if (Bond.of(p).intent.value() > 0.85D) {
                todd.director.go(Mode.HUNT, new HuntAct(todd, p, "blown"), "ambush blown: done pretending");
                return null;
            }
            return done(Mode.LEAVE, "ambush blown: acts like nothing happened",
                    Episodes.Kind.AMBUSH_BLOWN);
        }
        // The strike needs range under 2.8 and Todd inside the 75 passed to Spots.behind; drop
        // runs first so the veil is off for the kill and stays off.
        if (d < 2.8D && back) {
            todd.legs.stop();
            todd.setArmed(true);
            todd.veil.drop();
            todd.combat.executeFromBehind(p);
            if (!p.isAlive()) Talk.bark(todd, p, "kill");
            return done(Mode.LEAVE, "backstab");
        }

        // Head for a spot behind the player when close, otherwise toward the player.
        BlockPos spot = Spots.behindPlayer((ServerLevel) todd.level(), p, Math.min(d, 6D) * 0.3D + 1.2D);
        // Beyond 14 blocks, or with no free spot, Todd heads straight for the player's position.
        Vec3 goal = spot != null && d < 14D ? Vec3.atBottomCenterOf(spot) : p.position();
        boolean close = d < 14D;
        todd.legs.crouch(close);
        // Close, seen and not behind: freeze instead of moving
        if (close && !back && todd.senses.seenByMark) todd.legs.stop();
        else todd.legs.goTo(goal, close ? Legs.Pace.SNEAK : d > 40D ? Legs.Pace.JOG : Legs.Pace.WALK, 0.6D);
        // Arms under 5 blocks so the weapon is out before the 2.8 strike range.
        if (d < 5D) todd.setArmed(true);
        return null;
    }

    /** Hides near the road and waits; springs into a backstab when the player
     *  passes close with their back turned, sees him, or the wait runs out. */
    private Mode lieInWait() {
        ServerLevel level = (ServerLevel) todd.level();
        // road is non-null here because step calls this only while road is set.
        if (lair == null) lair = InterceptAct.hideNear(level, p, road);
        double d = todd.distanceTo(p);

        // Stop waiting after a while
        if (age > 1800) sprung = true;

        // Within 2.5 blocks of the hide counts as arrived.
        boolean there = todd.blockPosition().closerThan(lair, 2.5D);
        if (!there) {
            // On the way to the hide: freeze while the mark is looking
            if (todd.senses.seenByMark && d < 48D) todd.legs.stop();
            else todd.legs.goTo(lair, d < 30D ? Legs.Pace.SNEAK : Legs.Pace.RUN, 1.0D);
            todd.legs.crouch(d < 30D);
            // An unreachable hide springs the ambush so Todd switches to backstab instead of
            // waiting.
            if (todd.legs.unreachable()) sprung = true;
            return null;
        }

        // In place: crouch and watch
        todd.legs.stop();
        todd.legs.crouch(true);
        todd.legs.look(p);
        // Springs when the player is under 9 with Todd behind them, or under 6 while he is seen;
        // backstab takes over on the next step.
        if (d < 9D && Spots.behind(p, todd.position(), 80D)) sprung = true;
        else if (d < 6D && todd.senses.seenByMark) sprung = true;
        return null;
    }

    /** Watches the player after a victory; strikes if they turn their back,
     *  otherwise turns to an open hunt. */
    private Mode afterVictory() {
        double d = todd.distanceTo(p);
        // Stand and watch first
        if (age < 40) { todd.legs.look(p); todd.legs.stop(); return null; }

        // Uses a 70 cone, slightly narrower than backstab's 75.
        boolean back = Spots.behind(p, todd.position(), 70D);
        if (d < 2.8D && back) {
            todd.setArmed(true);
            todd.combat.executeFromBehind(p);
            if (!p.isAlive()) Talk.bark(todd, p, "kill");
            return done(Mode.LEAVE, "after the victory: from behind");
        }

        // After 160 ticks without a chance the act turns into an open hunt; the strike check runs
        // first, so a chance on the last tick still wins.
        if (age > 160) {
            todd.director.go(Mode.HUNT, new HuntAct(todd, p, "victory"),
                    "after the victory: you didn't turn your back");
            return null;
        }
        // Drift slowly toward a spot behind the player
        BlockPos spot = Spots.behindPlayer((ServerLevel) todd.level(), p, 1.4D);
        // sideStep++ % 10 == 0 issues a goal on steps 0, 10, 20 and so on, letting each path run
        // before it is replaced.
        if (spot != null && sideStep++ % 10 == 0) todd.legs.goTo(spot, Legs.Pace.WALK, 0.5D);
        return null;
    }

    /** Throws a sleep knife from 9–18 blocks with a clear line, unseen, then
     *  withdraws out of sight. */
    private Mode sleepKnife() {
        double d = todd.distanceTo(p);

        // Once thrown, only this branch runs; the approach code below never runs again.
        if (thrown) {
            // After the throw: withdraw out of sight
            BlockPos back = Spots.outOfSight((ServerLevel) todd.level(), p, todd.position(), 14D, 22D);
            // The retreat goal is refreshed only when age is a multiple of 40 and a spot 14–22
            // blocks away was found.
            if (back != null && age % 40 == 0) todd.legs.goTo(back, Legs.Pace.WALK, 1.0D);
            // Ends at age 800, well before step's 3000 cap.
            return age > 800 ? done(Mode.ROUTINE, "sedative: no scene") : null;
        }

        boolean lined = todd.hasLineOfSight(p);
        if (d >= 9D && d <= 18D && lined && !todd.senses.seenByMark) {
            todd.legs.stop();
            todd.legs.look(p);
            // thrown and the Bond flag are set only when throwSleep reports success, so a failed
            // throw is retried on later steps.
            if (todd.knives.throwSleep(p)) {
                thrown = true;
                Bond b = Bond.of(p);
                b.sleepKnifeUsed = true;
                b.save(p);
            }
            return null;
        }
        // Too close: back off; too far: follow
        if (d < 9D) todd.legs.goTo(todd.position().add(todd.position().subtract(p.position()).normalize().scale(6D)),
                Legs.Pace.SNEAK, 1.0D);
        else todd.legs.follow(p, d > 30D ? Legs.Pace.WALK : Legs.Pace.SNEAK, 13D);
        // Crouches within 24 blocks, covering the whole 9–18 throw band.
        todd.legs.crouch(d < 24D);
        return null;
    }

    /**
     * Veil.procs requires this to be true, so only AFTER_VICTORY keeps Todd visible throughout.
     */
    @Override
    public boolean hidden() {
        // after-victory happens in plain view
        return scheme != Scheme.AFTER_VICTORY;
    }

    @Override
    public String describe() {
        // Produces for example "ROUTE_AMBUSH (waiting on the road) at 12".
        return scheme + (road != null && !sprung ? " (waiting on the road)" : "")
                + (thrown ? " (thrown)" : "") + " at " + Math.round(todd.distanceTo(p));
    }
}
