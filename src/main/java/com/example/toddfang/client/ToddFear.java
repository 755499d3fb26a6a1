/*
 * Turns the player's surroundings into a fear state shared by the whole client. onClientTick
 * updates it once per unpaused tick: it gathers threats from nearby Todds, bleeding, fire, low
 * health and cinema scenes into a target. It then smooths the static fields toward that target,
 * drives the heartbeat sound and the screen effects, and finally handles drowsiness. onFov and the
 * two render hooks only read this state: one narrows the view, and the others feed it as uniforms
 * into a post chain that is built lazily and rebuilt on resize. onLoop and jolt let other code
 * reset or spike the state between ticks.
 */
package com.example.toddfang.client;

import com.example.toddfang.ToddConfig;
import com.example.toddfang.ToddFangMod;
import com.example.toddfang.item.ToddItems;
import com.example.toddfang.todd.Todd;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.rezero.authcore.cinema.client.CinemaClient;
import com.rezero.authcore.client.fx.CoreFx;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Client-side fear: tracks the Todds around the player, bleeding, fire and
 * drowsiness, and turns them into a heartbeat, screen effects, an FOV squeeze
 * and the fear post shader. The numbers come from {@link FearMath}.
 *
 * <p>Static because it describes the state of the whole client, not of one
 * enemy.
 */
@EventBusSubscriber(modid = "toddfang", value = Dist.CLIENT)
public final class ToddFear {

    /**
     * Post chain definition loaded by ensureBuilt; PROGRAM serves at once as the cinema channel,
     * the screen-effect key and the shader program of the second pass.
     */
    private static final ResourceLocation EFFECT =
            ResourceLocation.fromNamespaceAndPath("toddfang", "shaders/post/fear.json");
    private static final String PROGRAM = "toddfang:fear";

    private static float fear;          // 0: calm — 1: full fear
    private static float heart;         // heart drive, follows every threat felt, open or not
    private static float bleed;         // follows the bleed effect
    /** Flash when the player is hurt while bleeding; decays on its own. */
    private static float bleedHit;
    private static float transform;     // ramps up while a Todd is transforming
    private static float beat;          // 1 on each heartbeat, then decays
    private static float beatClock;     // phase towards the next heartbeat
    private static float fleshSel;      // weight of the flesh look: hit by Todd recently, or bleeding
    private static float embers;        // fire near the player with a Todd around
    /**
     * hurtTime of the previous tick; comparing it with the current value finds the single tick on
     * which a hurt begins.
     */
    private static int lastHurt;
    private static int hitByToddTicks;  // ticks left since a Todd last hurt the player
    private static int loopFade; // ticks of ramping fear and heart down by hand after onLoop
    private static boolean fireNear;
    /**
     * Counts unpaused ticks with a player; it paces the fire scan every 10 ticks and, divided by
     * 20, gives the ToddTime uniform.
     */
    private static long clock;
    /**
     * Fear requested by a cinema scene through {@link CinemaClient}; -1 when no
     * scene drives it. {@code flesh} is the flesh weight the scene asks for.
     */
    private static float cinemaFear = -1f;
    private static float cinemaFlesh;
    /** Refraction strength of a veiled Todd. */
    private static final float VEIL_STRENGTH = 0.35f;

    static {
        // Runs when the class is first loaded. A scene message without a fear key drives full fear
        // (1), and one without flesh asks for none. Only the fields are set here; the tick applies
        // them.
        CinemaClient.on(PROGRAM, d -> {
            cinemaFear = d.has("fear") ? d.get("fear").getAsFloat() : 1f;
            cinemaFlesh = d.has("flesh") ? d.get("flesh").getAsFloat() : 0f;
        });
    }

    // ---- the fear post shader ----
    private static PostChain chain;
    /**
     * Second pass of the chain, the one running the fear program; set() writes into it, and it is
     * null whenever chain is.
     */
    private static PostPass pass;
    /**
     * Size of the main target the chain was built for; a mismatch makes ensureBuilt rebuild.
     */
    private static int builtW;
    private static int builtH;
    /**
     * Set when building fails and never cleared, so draw does nothing for the rest of the session.
     */
    private static boolean broken;

    // ---- drowsy ----
    /** Afterimage at full drowsiness. */
    private static final float DROWSY_GHOST = 0.7f;
    /** Desaturation at full drowsiness. */
    private static final float DROWSY_GREY = 0.5f;
    /** Zoom blur at full drowsiness. */
    private static final float DROWSY_BLUR = 0.35f;
    /** Vignette opacity of a fully closed eyelid. */
    private static final float DROWSY_LID = 0.95f;
    /**
     * Blink cycle counter, reset to 0 when the effect ends so a new drowsy spell starts with the
     * eye open (sin 0 = 0).
     */
    private static int lidClock;
    // Iris API, looked up reflectively once
    private static Method irisInUse;
    private static Object iris;
    /**
     * Set before the lookup, so the reflective lookup runs at most once.
     */
    private static boolean irisLooked;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // A paused game freezes all state. Only losing the player zeroes it, and bleedHit,
        // beatClock, loopFade, fireNear and the cinema fields keep their values.
        if (p == null || mc.level == null || mc.isPaused()) {
            if (p == null) {
                embers = 0;
                fleshSel = 0;
                beat = 0;
                transform = 0;
                bleed = 0;
                heart = 0;
                fear = 0;
                hitByToddTicks = 0;
            }
            return;
        }
        clock++;

        // 1) fear target = strongest threat sensed around the player
        float target = 0f, felt = 0f;
        boolean transforming = false;
        // Searches 100 blocks around the player's box. felt keeps the strongest threat of any
        // Todd, target only of those FearMath.open accepts, and transforming is true if any one
        // Todd transforms.
        for (Todd t : mc.level.getEntitiesOfClass(Todd.class, p.getBoundingBox().inflate(100.0))) {
            boolean tr = t.isTransforming();
            transforming |= tr;
            // every threat counts for the heart, only open ones for the fear
            float threat = FearMath.threat(t.isWerewolf(), t.mode(), tr,
                    t.distanceTo(p));
            felt = Math.max(felt, threat);
            if (FearMath.open(t.mode(), tr)) {
                target = Math.max(target, threat);
            }
            // per-entity key, so several veiled Todds don't overwrite each other
            if (t.veiled()) {
                CoreFx.refraction("toddfang:veil:" + t.getId(), t, VEIL_STRENGTH, 0, 0f);
            }
        }
        // bleeding floors the fear, not the heart
        boolean bleeding = p.hasEffect(ToddItems.BLEED);
        if (bleeding) {
            // Bleeding alone lifts the fear target to at least 0.35; the heart still follows it
            // through Math.max(felt, target) below.
            target = Math.max(target, 0.35f);
        }
        // only on the edge of a hurt caused by a Todd
        if (p.hurtTime > 0 && lastHurt == 0 && p.getLastDamageSource() != null
                && p.getLastDamageSource().getEntity() instanceof Todd) {
            // Each Todd hit restarts 1200 ticks of flesh look.
            hitByToddTicks = 1200;
            CoreFx.impact(2, 2, null);
            CoreFx.shake(0.5f);
        }
        if (hitByToddTicks > 0) {
            hitByToddTicks--;
        }
        // At 0.03 per tick the flesh weight takes 34 ticks to go from 0 to 1 or back.
        fleshSel = approach(fleshSel, (hitByToddTicks > 0 || bleeding)
                ? 1f : 0f, 0.03f);

        // embers: fire near the player + a Todd within 40 blocks
        if (clock % 10 == 0) {
            // The 15 by 8 by 15 block scan runs only every 10th tick; in between, fireNear keeps
            // its last value.
            fireNear = p.isOnFire() || countFire(mc, p) >= 4;
        }
        boolean toddNear = !mc.level.getEntitiesOfClass(Todd.class, p.getBoundingBox().inflate(40)).isEmpty();
        embers = approach(embers, (fireNear && toddNear) ? 1f : 0f, 0.04f);
        if (embers > 0.1f) {
            target = Math.max(target, 0.7f);
        }

        // low health sours the whole thing
        if (p.getHealth() < p.getMaxHealth() * 0.3f) {
            // Below 30% health the target gains 0.2, capped at 1: bleeding's 0.35 becomes 0.55.
            target = Math.min(1f, target + 0.2f);
        }
        // a cinema scene that is no longer active stops driving the fear
        if (cinemaFear >= 0f && !CinemaClient.active()) {
            // Cleared before the override below, so the same tick already falls back to the
            // computed target.
            cinemaFear = -1f;
        }
        // an active scene overrides every target computed above
        if (cinemaFear >= 0f) {
            // The scene's value replaces the target outright, bleed, ember and low-health
            // adjustments included. fleshSel is pulled a second time this tick, now toward the
            // scene's value at 0.05.
            target = cinemaFear;
            fleshSel = approach(fleshSel, cinemaFlesh, 0.05f);
        }
        fear = FearMath.step(fear, target);
        // The heart follows the larger of any felt threat and the fear target, so a Todd that is
        // not open can quicken the heartbeat without raising fear.
        heart = FearMath.step(heart, Math.max(felt, target));
        if (loopFade > 0) {
            // after onLoop: bring fear and heart down gradually instead of snapping
            loopFade--;
            // An extra 0.0125 per tick on top of FearMath.step, floored at target and felt. Over
            // the 100 ticks set by onLoop this can remove 1.25, enough to take 1 down to 0 in 80
            // ticks.
            fear = Math.max(target, fear - 0.0125f);
            heart = Math.max(felt, heart - 0.0125f);
        }
        int bleedAmp = bleeding ? p.getEffect(ToddItems.BLEED).getAmplifier() : 0;
        // The bleed target is 0.75 at amplifier 0, and 1 from amplifier 1 upward.
        bleed = FearMath.bleedStep(bleed, bleeding
                ? Math.min(1f, 0.75f + 0.25f * bleedAmp) : 0f);
        if (bleeding && p.hurtTime > 0 && lastHurt == 0) {
            bleedHit = 1f;
        }
        // Must stay after both edge checks above; if it ran earlier, every hurt would look as if
        // it had already started.
        lastHurt = p.hurtTime;
        // Decays by 15% per tick: a flash of 1 is about 0.2 ten ticks later.
        bleedHit *= 0.85f;
        // kick once when a transformation starts from rest
        if (transforming && transform == 0f) {
            CoreFx.impact(0, 3, null);
            CoreFx.shake(0.6f);
        }
        // Rises 0.1 per tick (full in 10 ticks) while any Todd transforms, then falls 0.03 per
        // tick. Because it reaches 0 only after the full fall, a transformation starting during
        // the decay does not kick again.
        transform = transforming ? Math.min(1f, transform + 0.1f) : Math.max(0f, transform - 0.03f);

        // --- heartbeat, also driven by running exertion ---
        float ex = ToddChaseClient.exertion();
        // Bleeding counts at half weight, and running exertion alone can also quicken the beat.
        float pulse = Math.max(Math.max(Math.max(fear, heart), bleed * 0.5f), ex);
        float bpm = FearMath.bpm(pulse);
        // beat is 1 on the tick of a beat and loses 18% per tick, so it is about 0.14 ten ticks
        // later.
        beat *= 0.82f;
        // Adds the share of a beat for one tick of a 20-tick second: at 120 bpm that is 0.1, one
        // beat every 10 ticks. Subtracting 1 instead of zeroing keeps the leftover phase.
        beatClock += (bpm / 60f) / 20f;
        if (beatClock >= 1f) {
            beatClock -= 1f;
            beat = 1f;
            float hv = FearMath.heartbeatVolume(pulse) * ToddConfig.heartbeatVolume.get().floatValue();
            // Beats quieter than 0.01 after config scaling still flash beat and advance the phase,
            // but play no sound.
            if (hv > 0.01f) {
                mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.WARDEN_HEARTBEAT, 1f, hv));
            }
        }

        // --- screen effects of the fear, pulsed by the heartbeat if enabled ---
        if (fear > 0.05f && ToddConfig.fearFx.get()) {
            final float f = fear;
            // The lambda captures this tick's fear and beat; with the pulse disabled, the
            // heartbeat adds no zoom blur.
            final float b = ToddConfig.heartbeatPulse.get() ? beat : 0f;
            CoreFx.sustain(PROGRAM, (t, s, passes) -> {
                s.grain += 0.7f * f;
                s.addVignette(0x0a0204, 0.5f * f);
                s.contrast += 0.2f * f;
                s.zoomBlur += 0.25f * f * b;
            });
        }

        // Runs after the fear update, whatever the fearFx setting.
        tickDrowsy(p);
    }

    /**
     * Drowsiness: afterimage, desaturation and blur grow as the effect runs
     * out, and past 40% a slow blinking eyelid closes, faster the sleepier.
     */
    private static void tickDrowsy(LocalPlayer p) {
        MobEffectInstance eff = p.getEffect(ToddItems.DROWSY);
        if (eff == null) {
            lidClock = 0;
            return;
        }
        // k is 0 while 180 or more ticks remain and 1 when the effect expires; with 90 ticks left
        // it is 0.5.
        float k = 1f - Math.min(1f, eff.getDuration() / 180f);
        float lid = 0f;
        if (k > 0.4f) {
            // The period shrinks from 60 ticks at k = 0.4 to 20 at k = 1; at k = 0.5 it is
            // round(60 - 6.67) = 53. The modulus never goes below 12, so the 8-tick blink always
            // fits.
            int period = java.lang.Math.round(60f - 40f * (k - 0.4f) / 0.6f);
            int ph = (lidClock++) % java.lang.Math.max(12, period);
            if (ph < 8) {
                // For the first 8 ticks of each period the lid follows half a sine wave, fully
                // closed at tick 4; the rest of the period it stays open.
                lid = Mth.sin(ph / 8f * (float) Math.PI);
            }
        }
        // Desaturation and blur grow with k squared, weak early (0.25 at k = 0.5) and steep near
        // the end, while the afterimage grows linearly.
        final float kk = k * k;
        final float l = lid;
        CoreFx.sustain("toddfang:drowsy", (t, s, passes) -> {
            s.afterimage += DROWSY_GHOST * k;
            s.desaturate += DROWSY_GREY * kk;
            s.zoomBlur += DROWSY_BLUR * kk;
            s.addVignette(0x0a0204, Math.min(1f, 0.25f * k + DROWSY_LID * l)); // eyelid closing
        });
    }

    /** Clears the carried state and starts a gradual fade of fear and heart. */
    public static void onLoop() {
        // Fear and heart are not zeroed here; loopFade lets the tick lower them gradually. beat,
        // beatClock and the cinema fields are left as they are.
        fleshSel = 0f;
        embers = 0f;
        bleed = 0f;
        bleedHit = 0f;
        transform = 0f;
        hitByToddTicks = 0;
        // The killing blow's hurt may only be seen on the next tick; counted as begun, it
        // restarts no flesh look.
        lastHurt = 1;
        fireNear = false;
        loopFade = 100;
    }

    public static float beat() {
        return beat;
    }

    /** Forces a heartbeat now, with a bit of fear, shake and aberration. */
    public static void jolt() {
        beat = 1f;
        // Zeroing the phase puts the next natural beat a full period after the forced one.
        beatClock = 0f;
        fear = Math.min(1f, fear + 0.1f);
        CoreFx.shake(0.3f);
        CoreFx.aberration(0.6f, 8);
    }

    private static float approach(float v, float to, float rate) {
        // Steps v toward to by at most rate without overshooting: approach(0.98, 1, 0.03) gives 1,
        // not 1.01.
        return v < to ? Math.min(to, v + rate) : Math.max(to, v - rate);
    }

    // counts fire blocks around the player, stopping as soon as 4 are found
    private static int countFire(Minecraft mc, LocalPlayer p) {
        int n = 0;
        for (BlockPos q : BlockPos.betweenClosed(p.blockPosition().offset(-7, -3, -7),
                p.blockPosition().offset(7, 4, 7))) {
            // Returns on the fourth fire block, since the caller only compares the count with 4.
            if (mc.level.getBlockState(q).is(BlockTags.FIRE) && ++n >= 4) {
                return n;
            }
        }
        return n;
    }

    @SubscribeEvent
    public static void onFov(ComputeFovModifierEvent e) {
        // fear narrows the view, each heartbeat a little more, a transformation most of all
        float squeeze = 0.035f * fear + 0.030f * beat * fear
                + 0.05f * transform;
        // At fear 1, a fresh beat and full transform, the squeeze is 0.035 + 0.03 + 0.05 = 0.115,
        // so the modifier is multiplied by 0.885.
        if (squeeze > 0.001f) {
            e.setNewFovModifier(e.getNewFovModifier() * (1f - squeeze));
        }
    }

    /**
     * Whether an Iris shader pack is active; false when Iris is absent.
     */
    private static boolean shaderpackInUse() {
        try {
            if (!irisLooked) {
                irisLooked = true;
                Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                iris = api.getMethod("getInstance").invoke(null);
                irisInUse = api.getMethod("isShaderPackInUse");
            }
            // Any failure returns false. This includes a missing API class, after which iris stays
            // null and the lookup is never retried.
            return iris != null && (boolean) irisInUse.invoke(iris);
        } catch (Throwable e) {
            return false;
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent e) {
        // When a shader pack is active this path is skipped and onGuiPre may draw instead, so at
        // most one of the two draws each frame.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }
        if (shaderpackInUse()) {
            return;
        }
        draw(e.getPartialTick().getGameTimeDeltaPartialTick(false), false);
    }

    /**
     * With a shader pack active the shader is drawn before the GUI instead,
     * if the config allows it.
     */
    @SubscribeEvent
    public static void onGuiPre(RenderGuiEvent.Pre e) {
        if (!shaderpackInUse() || !ToddConfig.fearOverShaderpack.get()) {
            return;
        }
        draw(e.getPartialTick().getGameTimeDeltaPartialTick(false), true);
    }

    private static void draw(float partial, boolean inGui) {
        // All GL work is skipped while fear, bleed, transform and embers are all near zero;
        // bleedHit or beat alone never draw.
        if (broken || (fear < 0.01f && bleed < 0.01f && transform < 0.01f
                && embers < 0.01f)) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        RenderTarget main = mc.getMainRenderTarget();
        // Builds the chain on first use or after a resize. The uniforms below must come after this
        // step, because set() does nothing while pass is null.
        if (!ensureBuilt(mc, main)) {
            return;
        }
        // set the uniforms first, then run the whole chain
        float[] w = FearMath.looks(fear, fleshSel, embers);
        set("Chase", w[0]);
        set("Flesh", w[1]);
        set("Embers", w[2]);
        set("Bleed", bleed);
        set("BleedHit", bleedHit);
        set("Beat", beat);
        set("Transform", transform);
        set("ToddTime", (clock + partial) / 20f);

        // Blend and depth test are off while the full-screen passes write into main.
        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();
        RenderSystem.resetTextureMatrix();
        // Blits main into the swap target, then runs the fear program from swap back onto main.
        chain.process(partial);
        ShaderInstance curr = GameRenderer.getPositionColorShader();
        if (curr != null) {
            curr.clear();
        }
        // On the GUI path depth testing stays off and the depth buffer is cleared for the GUI; on
        // the level path depth testing is restored for what draws afterwards.
        if (inGui) {
            // clear the depth buffer before the GUI draws on top
            RenderSystem.clear(256, Minecraft.ON_OSX);
            main.bindWrite(true);
        } else {
            RenderSystem.enableDepthTest();
            main.bindWrite(false);
        }
    }

    private static boolean ensureBuilt(Minecraft mc, RenderTarget main) {
        // The chain holds targets sized at build time, so any change in main's size closes and
        // rebuilds it.
        if (chain != null && builtW == main.width && builtH == main.height) {
            return true;
        }
        close();
        try {
            chain = new PostChain(mc.getTextureManager(), mc.getResourceManager(), main, EFFECT);
            // copy main into the swap target, then run the fear program back onto main
            chain.addPass("blit", main, chain.getTempTarget("swap"), false);
            // Only the second pass is kept, because its uniforms are the ones set() writes.
            pass = chain.addPass(PROGRAM, chain.getTempTarget("swap"), main, false);
            chain.resize(main.width, main.height);
            builtW = main.width;
            builtH = main.height;
            return true;
        } catch (Exception e) {
            ToddFangMod.LOGGER.error("[ToddFang] lo shader della paura non si carica: restano cuore, udito e camera", e);
            // Also drops a partly built chain, leaving pass null so set() stays a no-op.
            close();
            broken = true; // don't retry (and re-log) every frame
            return false;
        }
    }

    private static void close() {
        if (chain != null) {
            chain.close();
        }
        chain = null;
        pass = null;
    }

    private static void set(String name, float v) {
        if (pass != null) {
            // safeGetUniform keeps a name the program lacks from throwing.
            pass.getEffect().safeGetUniform(name).set(v);
        }
    }

    private ToddFear() {}
}
