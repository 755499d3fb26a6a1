/*
 * Base of every act Todd runs under a mode. The Director calls start, then tick once per server
 * tick (which bumps age and runs the subclass step), and stop when it switches away. A step
 * returns null to keep going, or the next mode through done, which also leaves the reason and,
 * optionally, the episode the Director records on the mark's bond.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.mind.Episodes;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;

import javax.annotation.Nullable;

/** One thing Todd is doing, a tick at a time, until it hands back the next mode. */
public abstract class Act {
    protected final Todd todd;

    /** Ticks since the act started: 0 in start, 1 in the first step. */
    protected int age;

    /** Why the act ended, logged as the reason for the next switch. */
    public String why;

    /** What the ending act leaves on the mark's memory, or null. */
    @Nullable public Episodes.Kind episode;

    protected Act(Todd todd) { this.todd = todd; }

    /** One tick: null to keep going, or the next mode. */
    public final Mode tick() {
        age++;
        return step();
    }

    protected abstract Mode step();

    public void start() { }

    public void stop() { }

    /** Whether Todd is meant to be out of sight (the veil may hide him). */
    public boolean hidden() { return false; }

    public String describe() { return getClass().getSimpleName(); }

    /** The activity under way, for lines and truth tags, or null. */
    @Nullable public String doing() { return null; }

    protected Mode done(Mode next, String why) {
        this.why = why;
        return next;
    }

    protected Mode done(Mode next, String why, Episodes.Kind kind) {
        episode = kind;
        return done(next, why);
    }
}
