/*
 * The chase stamina model, one per player. ChaseRun feeds it each server tick and applies what it
 * answers; ToddChaseClient mirrors its state from the packets. Sprinting and jumping while chased
 * drain it, anything else gives it back; running it dry leaves the player exhausted (no sprint)
 * until it is back to RECOVERED_AT. Below STUMBLE_BELOW a running or landing player may stumble,
 * and below FALL_BELOW a stumble may be a FALL that lays them down. Side-neutral, no game calls.
 */
package com.example.toddfang.chase;

/** Stamina, exhaustion and stumbles of one player in a chase. */
public final class ChaseStamina {
    /** Stumble kinds, with their length in ticks. The order is the wire format. */
    public enum Variant {
        TOE(8), MISSTEP(12), TRIP(16), ANKLE(14), KNEE(26), FALL(70);

        public final int ticks;

        Variant(int ticks) { this.ticks = ticks; }
    }

    /** Per tick of chased sprinting: a full bar lasts 10 seconds. */
    static final float SPRINT_DRAIN = 0.005f;
    /** Per jump while chased: above the 0.03 the client plays as a chop. */
    static final float JUMP_COST = 0.05f;
    /** Per tick back while chased, walking / standing. */
    static final float RECOVER_WALKING = 0.002f, RECOVER_STILL = 0.004f;
    /** Per tick back with nobody chasing. */
    static final float RECOVER = 0.01f;
    /** Exhaustion lasts until the bar is back to this. */
    static final float RECOVERED_AT = 0.35f;
    /** Stumbles only happen below this, more likely the emptier the bar. */
    static final float STUMBLE_BELOW = 0.4f;
    /** A stumble may be a FALL only below this. */
    static final float FALL_BELOW = 0.15f;
    /** Stumble chance on an empty bar, per running tick / per landing. */
    static final float RUN_CHANCE = 0.02f, LAND_CHANCE = 0.3f;
    /** FALL: the drop before lying down, and the climb back up at its end. */
    private static final int DROP = 6, CLIMB = 12;

    public float value = 1f;
    public boolean exhausted;
    /** Set by a chased jump, cleared on landing. */
    public boolean airborne;
    public Variant stumble = Variant.TOE;
    /** Ticks left of the current stumble; 0 = none. */
    public int stumbleTicks;

    /** One tick. Returns 0, 1 for a stumble, 2 for running out of breath. */
    public int tick(boolean chased, boolean sprinting, boolean moving, float r1, float r2) {
        if (stumbleTicks > 0) stumbleTicks--;
        boolean running = chased && sprinting && moving && !exhausted;
        if (running) value = Math.max(0f, value - SPRINT_DRAIN);
        else value = Math.min(1f, value + (!chased ? RECOVER : moving ? RECOVER_WALKING : RECOVER_STILL));
        if (exhausted && value >= RECOVERED_AT) exhausted = false;
        if (running && value <= 0f) return spent();
        return running ? roll(r1, r2, RUN_CHANCE) : 0;
    }

    /** The first grounded tick after a chased jump; same codes as tick. */
    public int landed(float r1, float r2) {
        airborne = false;
        return roll(r1, r2, LAND_CHANCE);
    }

    /** A jump while chased; 2 when it takes the last breath. */
    public int jumped() {
        airborne = true;
        value = Math.max(0f, value - JUMP_COST);
        return value <= 0f && !exhausted ? spent() : 0;
    }

    /** The movement-speed amount (ADD_MULTIPLIED_TOTAL): 0 outside a chase. */
    public float speed(boolean chased, boolean sprinting) {
        if (!chased) return 0f;
        if (stumbleTicks > 0) return stumble == Variant.FALL ? -1f : -0.4f;
        if (exhausted) return -0.3f;
        // adrenaline while it lasts; tired legs when walking
        return sprinting ? 0.02f + 0.1f * value : -0.1f * (1f - value);
    }

    /** Keeps a FALL at its last lying tick for one more tick; true when it did. */
    public boolean holdFall() {
        if (stumble != Variant.FALL || stumbleTicks <= 0) return false;
        int e = Variant.FALL.ticks - stumbleTicks;
        if (!lying(e) || lying(e + 1)) return false;
        stumbleTicks++;
        return true;
    }

    public void fall() {
        start(Variant.FALL);
    }

    /** Whether a FALL {@code elapsedTicks} in has the player lying on the ground. */
    public static boolean lying(int elapsedTicks) {
        return elapsedTicks >= DROP && elapsedTicks < Variant.FALL.ticks - CLIMB;
    }

    private int spent() {
        exhausted = true;
        if (stumbleTicks == 0) start(Variant.KNEE);
        return 2;
    }

    /** Maybe a stumble: {@code r1} against the chance, {@code r2} picks the kind. */
    private int roll(float r1, float r2, float chance) {
        if (stumbleTicks > 0 || value >= STUMBLE_BELOW || r1 >= chance * (1f - value / STUMBLE_BELOW)) return 0;
        start(value < FALL_BELOW && r2 < 0.25f ? Variant.FALL
                : Variant.values()[Math.min(Variant.FALL.ordinal() - 1, (int) (r2 * Variant.FALL.ordinal()))]);
        return 1;
    }

    private void start(Variant v) {
        stumble = v;
        stumbleTicks = v.ticks;
    }
}
