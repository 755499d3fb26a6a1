/*
 * The numbers behind ToddFear: how much a Todd threatens by mode, form and distance, which modes
 * are open enough to raise the fear (not only the heart), the easing of fear and bleed, the
 * heartbeat's rate and loudness, and how the fear splits between the shader's three looks.
 * Pure arithmetic, so it can be checked without a client.
 */
package com.example.toddfang.client;

import com.example.toddfang.todd.Mode;

import net.minecraft.util.Mth;

/** Fear arithmetic for ToddFear. */
final class FearMath {
    private FearMath() {}

    /** Full threat within NEAR blocks, fading to none at FAR. */
    static final float NEAR = 6f, FAR = 80f;

    /** 0..1: how much one Todd threatens from {@code dist} blocks away. */
    static float threat(boolean wolf, Mode mode, boolean transforming, float dist) {
        float base = wolf || transforming ? 1f : switch (mode) {
            case HUNT, TRANSFORM -> 1f;
            case SCENE -> 0.9f;
            case SEARCH -> 0.8f;
            case AMBUSH -> 0.7f;
            case SHADOW -> 0.5f;
            case WATCH -> 0.45f;
            case INTERCEPT -> 0.4f;
            case VISIT -> 0.35f;
            case APPROACH -> 0.3f;
            case TALK -> 0.25f;
            case ROUTINE -> 0.15f;
            case LEAVE, FLEE -> 0.1f;
            case COMPANION -> 0.05f;
        };
        return base * Mth.clamp(1f - (dist - NEAR) / (FAR - NEAR), 0f, 1f);
    }

    /** Whether the threat shows as fear: not while he hides in a scheme, unless he transforms. */
    static boolean open(Mode mode, boolean transforming) {
        return transforming || !(mode == Mode.AMBUSH || mode == Mode.SHADOW || mode == Mode.INTERCEPT);
    }

    /** Fear and heart ease towards the target: quick to rise, slow to settle. */
    static float step(float now, float target) {
        return ease(now, target, 0.04f, 0.008f);
    }

    static float bleedStep(float now, float target) {
        return ease(now, target, 0.1f, 0.02f);
    }

    /** Heart rate: 62 at rest up to 180 at full pulse. */
    static float bpm(float pulse) {
        return 62f + 118f * Mth.clamp(pulse, 0f, 1f);
    }

    /** Beats are silent up to a pulse of 0.2, then grow to full volume. */
    static float heartbeatVolume(float pulse) {
        return Mth.clamp((pulse - 0.2f) / 0.8f, 0f, 1f);
    }

    /** The weights of the Chase, Flesh and Embers looks; together they make up the fear. */
    static float[] looks(float fear, float flesh, float embers) {
        float em = Mth.clamp(embers, 0f, 1f);
        float e = fear * em;
        float f = fear * Mth.clamp(flesh, 0f, 1f) * (1f - em);
        return new float[]{fear - e - f, f, e};
    }

    private static float ease(float now, float target, float up, float down) {
        return now < target ? Math.min(target, now + up) : Math.max(target, now - down);
    }
}
