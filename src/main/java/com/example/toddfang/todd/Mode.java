/*
 * The modes Todd can be in, one act at a time. Each carries the flags the rest of the mod reads:
 * hostile (hearing lock-in, doors, pillaring, fast repaths, random lines), armed (the held-weapon
 * default Todd.syncMode applies on every change), calm (the brain may decide over it) and meets
 * (entering it counts as an encounter on the mark's pacing). The ordinal is synced as a byte.
 */
package com.example.toddfang.todd;

/** Todd's modes and what each one means to the rest of him. */
public enum Mode {
    //        hostile armed  calm   meets
    ROUTINE  (false, false, true,  false),
    HUNT     (true,  true,  false, true),
    SEARCH   (true,  true,  false, false),
    AMBUSH   (true,  false, false, true),
    APPROACH (false, false, false, true),
    TALK     (false, false, false, true),
    WATCH    (false, false, false, false),
    VISIT    (false, false, false, true),
    INTERCEPT(false, false, false, true),
    SHADOW   (false, false, true,  false),
    LEAVE    (false, false, false, false),
    FLEE     (false, false, false, false),
    TRANSFORM(true,  false, false, false),
    SCENE    (true,  false, false, false),
    COMPANION(false, false, false, true);

    /** Out to hurt: hears and locks in, opens doors, breaks through, repaths fast. */
    public final boolean hostile;
    /** Whether a weapon is in hand when the mode starts (acts may change it afterwards). */
    public final boolean armed;
    private final boolean calm;
    private final boolean meets;

    Mode(boolean hostile, boolean armed, boolean calm, boolean meets) {
        this.hostile = hostile;
        this.armed = armed;
        this.calm = calm;
        this.meets = meets;
    }

    /** Idle enough that the brain may decide something else over it. */
    public boolean calm() { return calm; }

    /** Entering it is meeting the mark: counts as an encounter. */
    public boolean meets() { return meets; }
}
