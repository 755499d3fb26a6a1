/*
 * Stand-in for authcore's CoreFx: screen effects asked for by client code. The host draws nothing,
 * so refraction, impact, shake and aberration are only logged at debug level; sustain still runs the keyed
 * screen effect's callback each time it is submitted (the values it sets go nowhere).
 */
package com.rezero.authcore.client.fx;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class CoreFx {
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger("authcore");

    private CoreFx() {}

    /** The screen values a sustained effect sets. */
    public static final class Screen {
        public float grain, contrast, zoomBlur, afterimage, desaturate;

        public void addVignette(int rgb, float alpha) { }
    }

    @FunctionalInterface
    public interface Effect {
        void apply(int tick, Screen s, int passes);
    }

    public static void sustain(String key, Effect effect) { effect.apply(0, new Screen(), 1); }

    public static void refraction(String key, Entity e, float strength, int mode, float falloff) {
        LOG.debug("refraction {} at {} strength {}", key, e.position(), strength);
    }

    public static void impact(int kind, int ticks, @Nullable Vec3 from) { LOG.debug("impact {} for {} ticks", kind, ticks); }

    public static void shake(float strength) { LOG.debug("shake {}", strength); }

    public static void aberration(float strength, int ticks) { LOG.debug("aberration {} for {} ticks", strength, ticks); }
}
