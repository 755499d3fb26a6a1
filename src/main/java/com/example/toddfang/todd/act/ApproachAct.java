/*
 * Walks Todd to the mark and hands over to another act once the approach is decided: a closed door
 * turns it into a knock visit, reaching talking range starts a TalkAct with the optional node, and
 * a player who keeps sprinting away turns it into a hunt or a departure. Each step stores the
 * distance so the next one can tell whether the player pulled away.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.mind.Episodes;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/**
 * Closing the distance to the mark to start a conversation.
 */
public final class ApproachAct extends Act {

    private final ServerPlayer p;
    @Nullable
    private final String node;
    /**
     * Set at most once and only without a node; it also arms the flight counter.
     */
    private boolean greeted;
    /**
     * -1 means no earlier reading, so the first step can never count as fleeing.
     */
    private double prevDist = -1D;
    private int fleeing;

    public ApproachAct(Todd todd, ServerPlayer p) {
        this(todd, p, null);
    }

    public ApproachAct(Todd todd, ServerPlayer p, @Nullable String node) {
        super(todd);
        this.p = p;
        this.node = node;
    }

    @Override
    public void start() {
        todd.setArmed(false);
    }

    @Override
    protected Mode step() {
        if (!p.isAlive() || p.isSpectator()) return done(Mode.ROUTINE, "gone");
        // Gives up after 2400 ticks.
        if (age > 2400) return done(Mode.ROUTINE, "didn't reach you");

        double d = todd.distanceTo(p);

        // A closed door in the way: switch to knocking
        if (todd.legs.doorInTheWay != null) {
            todd.director.go(Mode.VISIT, new VisitAct(todd, p, VisitAct.Kind.KNOCK_AND_TALK),
                    "a closed door: knocks");
            return null;
        }

        // Talking needs both 3.5 blocks and line of sight, so a player behind a wall keeps Todd
        // walking.
        if (d <= 3.5D && todd.hasLineOfSight(p)) {
            todd.director.go(Mode.TALK, new TalkAct(todd, p, node), "reached you");
            return null;
        }

        if (!greeted && node == null && d < 18D && todd.hasLineOfSight(p)) {
            greeted = true;
            Talk.bark(todd, p, "greet");
        }

        // Count ticks of the player sprinting away once greeted or on a topic;
        // otherwise the count decays
        if ((greeted || node != null) && prevDist > 0 && d > prevDist + 0.05D && p.isSprinting()) fleeing++;
        else fleeing = Math.max(0, fleeing - 1);
        // Stored after the comparison so the next step compares against this step's distance.
        prevDist = d;
        // Running from the excuse turns into a hunt
        if (fleeing > 40 && "excuse".equals(node)) {
            Talk.bark(todd, p, "excuse.fled");
            todd.director.go(Mode.HUNT, new HuntAct(todd, p, "fled"), "you ran from the excuse");
            return null;
        }

        // The counter rises one per fleeing step and falls one otherwise, so this needs a clear
        // surplus of 101; with the "excuse" node the hunt at 41 always comes first.
        if (fleeing > 100) {
            Bond.observe(p, Theory.Evidence.FLED_FROM_ME);
            Talk.bark(todd, p, "you.ran");
            return done(Mode.LEAVE, "you ran away", Episodes.Kind.RAN_AWAY);
        }
        // Follows to within 3.0 blocks, jogging beyond 40.
        todd.legs.follow(p, d > 40D ? Legs.Pace.JOG : Legs.Pace.WALK, 3.0D);
        if (d < 24D) todd.legs.look(p);
        return null;
    }
}
