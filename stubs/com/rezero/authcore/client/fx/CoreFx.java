/*
 * Stand-in for authcore's CoreFx: screen effects asked for by client code. The host draws nothing,
 * so refraction, impact, shake and aberration have nothing to show; sustain still builds the keyed
 * screen effect from its callback each time it is submitted and keeps the latest one.
 */
package com.rezero.authcore.client.fx;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class CoreFx {
    private static final Map<String, Screen> SUSTAINED = new HashMap<>();

    private CoreFx() {}

    /** The screen values a sustained effect sets. */
    public static final class Screen {
        public float grain, contrast, zoomBlur, afterimage, desaturate;
        private int vignetteRgb;
        private float vignetteAlpha;

        public void addVignette(int rgb, float alpha) {
            if (alpha > vignetteAlpha) {
                vignetteRgb = rgb;
                vignetteAlpha = alpha;
            }
        }
    }

    @FunctionalInterface
    public interface Effect {
        void apply(int tick, Screen s, int passes);
    }

    public static void sustain(String key, Effect effect) {
        Screen s = new Screen();
        effect.apply(0, s, 1);
        SUSTAINED.put(key, s);
    }

    public static void refraction(String key, Entity e, float strength, int mode, float falloff) {}

    public static void impact(int kind, int ticks, @Nullable Vec3 from) {}

    public static void shake(float strength) {}

    public static void aberration(float strength, int ticks) {}
}
