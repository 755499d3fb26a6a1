/*
 * Keeps a client-side copy of the chase stamina state that the server sends and turns it into
 * motion and a HUD gauge. accept() takes each network message, stores the value and flags, starts
 * a chop when the bar drops sharply, and seeds a new stumble. onClientTick, only while unpaused,
 * advances the clock and timers and eases the run, breath, fade, shown value and ghost toward
 * their targets; it also applies a forced lying pose during a fall. The camera, FOV, hand, input
 * and HUD handlers only read these shared static fields, so all changes to them happen in accept()
 * and the tick.
 */
package com.example.toddfang.client;

import com.example.toddfang.chase.ChaseStamina;
import com.example.toddfang.net.Net;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/** Client-side mirror of Todd's stamina: the in-"game" bar, the fall effects, and the run. */
@EventBusSubscriber(modid = "toddfang", value = Dist.CLIENT)
public final class ToddChaseClient {
    /**
     * Raw value from the last message; the bar never draws it directly but eases shown toward it
     * each tick.
     */
    private static float value = 1f;          // latest server value
    private static float shown = 1f;          // smoothed value the bar draws
    private static float alpha;               // fades the bar in during a chase
    /**
     * Moves 0.08 per tick toward its target, so going from 0 to 1 takes 13 ticks.
     */
    private static float run;                 // 0..1 how hard you're sprinting in the chase
    /**
     * Moves 0.04 per tick, so it builds and fades over 25 ticks, about twice as long as run.
     */
    private static float breath;              // 0..1 the gasp, decays slowly after
    private static boolean chased;
    private static boolean exhausted;
    /**
     * Only counts unpaused ticks, so the clock-driven sways and the bar jitter freeze with the
     * game.
     */
    private static long clock;                // ticks, drives the sway/gasp loops

    // ---- fall tumble (local prediction for smooth motion; server owns the truth) --------------

    private static ChaseStamina.Variant variant = ChaseStamina.Variant.TOE;
    /**
     * Counts down by one per unpaused tick; the render code adds the partial tick to get smooth
     * fractions between ticks.
     */
    private static int stumble;               // ticks left
    /**
     * Replaced by the variant's tick length when a stumble starts, and used as the divisor when
     * the remaining ticks are turned into a 0..1 progress.
     */
    private static int stumbleLen = 1;
    /**
     * Stops repeated messages that carry the same stumble from restarting it or jolting again.
     */
    private static int lastSeed;
    private static float amp = 1f;            // 0.7..1.3 this fall's height
    private static float side = 1f;           // ±1 which way you tip
    private static float peak = 0.3f;         // when the tumble peaks (head vs knee timing)
    private static float wobble;              // phase of the mid-stumble shake


    /** How far into the desperate run the chase currently is (0 = idle, 1 = sprinting). */
    public static float runBlend() {
        // Read from outside this class; it is the same eased value the camera and arm code use.
        return run;
    }

    // ---- /toddrun: force the run pose to tune it ----------------------------------------------

    private static boolean forced;

    @SubscribeEvent
    public static void onClientCommands(RegisterClientCommandsEvent e) {
        // Toggles forced. While it is on, running no longer needs chased, but it still needs
        // sprinting, a forward impulse and no exhaustion.
        e.getDispatcher().register(Commands.literal("toddrun").executes(c -> {
            forced = !forced;
            c.getSource().sendSystemMessage(
                    Component.literal("§6[run]§f the desperate run without Todd: "
                            + (forced ? "ON (triggers when you sprint)" : "off")));
            // Returns Brigadier's success count of 1.
            return 1;
        }));
    }

    private ToddChaseClient() {}

    public static void accept(Net.Stamina m) {
        // Runs before value and chased are updated, so it compares the old value with the new one
        // and sees the chase flag from the previous message.
        maybeChop(value, m.value());
        value = m.value();
        chased = m.chased();
        exhausted = m.exhausted();
        // A stumble is new only when ticks remain and the seed differs from the one already
        // playing. A resent message with the same seed is ignored.
        if (m.stumbleTicks() > 0 && m.seed() != lastSeed) {
            // A fresh stumble: adopt its seed so the client knows what to play.
            lastSeed = m.seed();
            // The variant index is clamped, so an index out of range falls back to the first or
            // last variant instead of throwing.
            variant = ChaseStamina.Variant.values()
                    [net.minecraft.util.Mth.clamp(m.variant(), 0,
                            ChaseStamina.Variant.values().length - 1)];
            stumbleLen = variant.ticks;
            // Capping at the variant length keeps progress at 0 or above. A message that arrives
            // partway through a stumble starts it partway in.
            stumble = Math.min(m.stumbleTicks(), stumbleLen);
            // Seeding from the message means the same seed always gives the same amp, side, peak
            // and wobble. The order of the draws is part of that mapping, so reordering them
            // changes every fall.
            Random r = new Random(m.seed());
            // amp falls in [0.7, 1.3), peak in [0.2, 0.4) and wobble in [0, 2π).
            amp = 0.7f + 0.6f * r.nextFloat();
            side = r.nextBoolean() ? 1f : -1f;
            peak = 0.2f + 0.2f * r.nextFloat();
            wobble = r.nextFloat() * (float) (Math.PI * 2);
            ToddFear.jolt();
        }
    }

    /** 0..1 "how hard you're working right now against Todd"; also drives the bar's shake. */
    public static float exertion() {
        // Running counts for more as the bar empties. With run 1 and shown 0.5 the result is 0.25
        // + 0.3 = 0.55; with an empty bar it is 0.85. Full breath adds 0.7, and the total is
        // capped at 1.
        return Math.min(1f, run * (0.25f + 0.6f * (1f - shown)) + breath * 0.7f);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // With no player or level, every chase field is reset so nothing carries into the next
        // world. The forced pose is not touched here because there is no player to clear it on.
        if (p == null || mc.level == null) {
            // No chase outside a world: drop any state latched from the last one.
            exhausted = false;
            chased = false;
            breath = 0f;
            run = 0f;
            alpha = 0f;
            shown = 1f;
            value = 1f;
            stumble = 0;
            down = false;
            return;
        }
        // Everything below animates the world (and spends the client's stumble/chop timers),
        // so it is frozen while paused.
        if (!mc.isPaused()) {
            clock++;
            if (stumble > 0) stumble--;

            // Exhausted during a chase: you can't keep sprinting.
            if (chased && exhausted && p.isSprinting()) p.setSprinting(false);

            // Running counts while sprinting forward; airborne sprint-jumps count too so the
            // exertion sways don't drop out mid-leap.
            boolean airborne = !p.onGround() && !p.isInWater() && run > 0.5f;
            boolean running = (chased || forced) && !exhausted && (p.isSprinting() || airborne)
                    && p.input.hasForwardImpulse();
            run = approach(run, running ? 1f : 0f, 0.08f);
            breath = approach(breath, chased && exhausted ? 1f : 0f, 0.04f);

            // Fades in at 0.08 per tick (13 ticks) and out at 0.03 per tick (34 ticks), so the bar
            // lingers after a chase ends.
            alpha = approach(alpha, chased ? 1f : 0f, chased ? 0.08f : 0.03f);
            // Closes 35% of the gap each tick. From 1 toward 0.5 that gives 0.825, then about
            // 0.711, and so on.
            shown += (value - shown) * 0.35f;
            // The ghost is updated from this tick's eased value. tickChop runs next and may
            // overwrite shown, so during a chop its held value is what gets drawn.
            tickGhost();
            if (chased) {
                // No background music during a chase.
                mc.getMusicManager().stopPlaying();
            }

            tickChop();

            // Laid low after a fall: force the lying pose.
            int fe = fallElapsed();
            // Only FALL stumbles can produce the lying pose.
            boolean lying = fe >= 0 && ChaseStamina.lying(fe);
            // The pose changes only when lying changes, tracked through down, so it is set and
            // cleared once each instead of every tick.
            if (lying && !down) {
                p.setForcedPose(net.minecraft.world.entity.Pose.SWIMMING);
                ToddFear.jolt();
                ToddFear.jolt();
            } else if (!lying && down) {
                p.setForcedPose(null);
            }
            down = lying;
        }
    }
    /**
     * True while this class has the lying pose applied; it is compared with lying to find the
     * edges.
     */
    private static boolean down;

    private static float approach(float v, float to, float rate) {
        // Steps by rate without overshooting. With v 0.95, target 1 and rate 0.08 the result is
        // exactly 1.
        return v < to ? Math.min(to, v + rate) : Math.max(to, v - rate);
    }

    /** The player's walk-stride phase that view offsets ride on, the same one the vanilla
     *  view bob uses, so the sways follow your feet and stop with you. */
    private static float stride(float partial) {
        LocalPlayer p = Minecraft.getInstance().player;
        // Interpolates walk distance by the partial tick and scales it by π, so one unit of walked
        // distance is half a sine cycle.
        return p == null ? 0f : Mth.lerp(partial, p.walkDistO, p.walkDist) * (float) Math.PI;
    }

    /** One-sided dip-and-recover over a stumble's life (0 at t=0 and t=1, 1 at t=peak). */
    private static float bump(float t, float pk) {
        // Rises on a quarter sine to 1 at pk, then falls on a quarter cosine. With pk 0.3, t 0.15
        // gives sin(π/4) ≈ 0.707, and t 0.65 gives cos(π/4) ≈ 0.707.
        if (t <= 0f || t >= 1f) return 0f;
        return t < pk
                ? net.minecraft.util.Mth.sin(t / pk * (float) (Math.PI / 2))
                : net.minecraft.util.Mth.cos((t - pk) / (1f - pk) * (float) (Math.PI / 2));
    }

    /** {pitch, roll, yaw} tumble offsets in degrees, scaled by this fall's amp. */
    private static float[] stumbleAngles(float partial) {
        if (stumble <= 0) return new float[3];
        // Progress from 0 to 1 over the stumble. With length 20, 10 ticks left and partial 0.5 it
        // is 1 − 9.5/20 = 0.525.
        float t = 1f - (stumble - partial) / stumbleLen;
        t = net.minecraft.util.Mth.clamp(t, 0f, 1f);
        float b = bump(t, peak);
        // The recovery wobble: fades in right behind the dip.
        float shake = net.minecraft.util.Mth.sin(t * 38f + wobble) * (1f - t) * 1.2f;
        // FALL bypasses the switch and amp scaling. It receives elapsed ticks, not a fraction,
        // because its phases are defined in ticks.
        if (variant == ChaseStamina.Variant.FALL) return fallAngles(t * stumbleLen);
        float pitch, roll, yaw;
        // The default branch handles every variant not listed here.
        switch (variant) {
            case TOE -> {
                // Head-first dip, quick honest recovery.
                pitch = 11f * b;
                roll = 3f * side * b + shake;
                yaw = 0f;
            }
            case MISSTEP -> {
                // Foot slides out, body rocks sideways then straightens.
                pitch = 5f * b;
                roll = 9f * side * b + shake;
                yaw = -4f * side * b;
            }
            case ANKLE -> {
                // A twist: roll dominant, quick, clean.
                float a = bump(t, peak * 0.6f);
                pitch = 4f * a;
                roll = 13f * side * a + shake;
                yaw = 2f * side * a;
            }
            case KNEE -> {
                // The long one: a hard dip, a buckle, then a deliberate climb-out.
                float a = bump(t, 0.5f);
                // The second, late bump subtracts a small counter-dip near the end of the
                // recovery.
                pitch = 8f * a - 3f * bump(t, 0.85f);
                roll = 4f * side * a + shake * 0.5f;
                yaw = 3f * side * net.minecraft.util.Mth.sin(t * (float) Math.PI);
            }
            default -> { // the classic forward stumble
                pitch = 18f * b - 5f * bump(t, 0.8f);
                roll = 7f * side * b + shake;
                yaw = 0f;
            }
        }
        // Only the non-FALL variants are scaled by amp.
        return new float[]{pitch * amp, roll * amp, yaw * amp};
    }

    /** FALL's dedicated timing (e is ticks elapsed): 0-5 a hard head-first drop, 6-9 a
     *  collapse with a last twitch, then a slow settle, and over the final 12 ticks a climb
     *  back to upright. */
    private static float[] fallAngles(float e) {
        // UP depends on FALL's tick length. The settle branch is only reached when that length is
        // over 22; with 22 or fewer the phases go straight from the twitch to re-entry.
        final int DROP = 6, STILL = DROP + 4, UP = ChaseStamina.Variant.FALL.ticks - 12;
        float pitch, roll, yaw = 0f;
        if (e < DROP) {
            // Quadratic: it ACCELERATES, a dropped weight rather than a shove.
            float k = e / DROP; k *= k;
            pitch = 42f * k;
            roll = 16f * side * k;
            yaw = 6f * side * k;
        } else if (e < STILL) {
            // Down and out: a last twitch that fades.
            float k = (e - DROP) / (float) (STILL - DROP);
            // The twitch adds up to ±6 degrees on top of 42 and shrinks to nothing by the end of
            // this phase.
            pitch = 42f + net.minecraft.util.Mth.sin(e * 9f + wobble) * 6f * (1f - k);
            roll = 16f * side * (1f - k * 0.25f);
            yaw = 6f * side;
        } else if (e < UP) {
            // One easing move that keeps the head tilted down while the body steadies.
            float k = (e - DROP - 4f) / (UP - DROP - 4);
            // Smoothstep: the motion starts and stops gently. k 0.5 gives 0.5 and k 0.25 gives
            // about 0.156.
            float ease = k * k * (3f - 2f * k);
            pitch = net.minecraft.util.Mth.lerp(ease, 38f, 14f)
                    + net.minecraft.util.Mth.sin(e * 0.35f) * 1.5f;
            roll = side * net.minecraft.util.Mth.lerp(k, 12f, 4f);
            yaw = 6f * side * (1f - k);
        } else {
            // Re-entry: back to level.
            float k = net.minecraft.util.Mth.clamp((e - UP) / 12f, 0f, 1f);
            float ease = k * k * (3f - 2f * k);
            pitch = net.minecraft.util.Mth.lerp(ease, 14f, 0f);
            roll = side * net.minecraft.util.Mth.lerp(ease, 4f, 0f);
        }
        return new float[]{pitch, roll, yaw};
    }

    /** -1 when you're standing up; otherwise ticks since the fall dropped you. */
    private static int fallElapsed() {
        // Elapsed whole ticks for a FALL in progress; every other variant, or no stumble, gives
        // -1.
        return variant == ChaseStamina.Variant.FALL && stumble > 0 ? stumbleLen - stumble : -1;
    }

    /** While down you can't move: both the impulses and the key states are cleared. */
    @SubscribeEvent
    public static void onInput(net.neoforged.neoforge.client.event.MovementInputUpdateEvent e) {
        // Movement is blocked for the whole FALL, including the climb back up, not only the lying
        // window.
        if (fallElapsed() < 0) return;
        e.getInput().forwardImpulse = 0f;
        e.getInput().leftImpulse = 0f;
        e.getInput().jumping = false;
        e.getInput().up = e.getInput().down = e.getInput().left = e.getInput().right = false;
    }

    // ---- the run: desperate sways on the camera ------------------------------------------------

    @SubscribeEvent
    public static void onCamera(net.neoforged.neoforge.client.event.ViewportEvent.ComputeCameraAngles e) {
        // Returns early when nothing would be added, so the config lookup is skipped while idle.
        if (run < 0.01f && breath < 0.01f && stumble <= 0) return;
        if (!com.example.toddfang.ToddConfig.desperateRun.get()) return;
        // Adds nothing while CinemaClient.active() returns true.
        if (com.rezero.authcore.cinema.client.CinemaClient.active()) return;
        float partial = (float) e.getPartialTick();
        float s = stride(partial);
        // Converts the clock to seconds at 20 ticks per second, so the breath sways run at a fixed
        // rate even when standing still.
        float t = (clock + partial) / 20f;
        // The exertion sways ride the real stride, so they only exist while you actually
        // travel; the breath sways run on the clock.
        float roll = net.minecraft.util.Mth.sin(s) * 3.2f * run
                + net.minecraft.util.Mth.sin(t * 0.9f) * 1.4f * breath;
        // |cos| ranges from 0 to 1, so this term swings between -1.1 and 1.1 degrees and bobs
        // twice per stride cycle.
        float pitch = (net.minecraft.util.Mth.abs(net.minecraft.util.Mth.cos(s)) * 2.2f - 1.1f) * run
                + net.minecraft.util.Mth.sin(t * 2.1f) * 1.8f * breath
                + 3f * breath;                  // chin tilted while you're out of breath
        float yaw = net.minecraft.util.Mth.sin(s) * 0.9f * run;
        // Stumble angles are added on top of the sways, and the FALL drop is added the same way.
        float[] st = stumbleAngles(partial);
        e.setPitch(e.getPitch() + pitch + st[0]);
        e.setRoll(e.getRoll() + roll + st[1]);
        e.setYaw(e.getYaw() + yaw + st[2]);
    }

    @SubscribeEvent
    public static void onFov(net.neoforged.neoforge.client.event.ComputeFovModifierEvent e) {
        if (!com.example.toddfang.ToddConfig.desperateRun.get()) return;
        // The FOV widens as you run and narrows as you run out of breath.
        float k = (1f + 0.07f * run) * (1f - 0.05f * breath);
        // The modifier is left untouched when the factor is effectively 1.
        if (Math.abs(k - 1f) > 0.0001f) {
            e.setNewFovModifier(e.getNewFovModifier() * k);
        }
    }

    // ---- the run: first-person arm pump ---------------------------------------------------------

    @SubscribeEvent
    public static void onHand(net.neoforged.neoforge.client.event.RenderHandEvent e) {
        // Laid down a few ticks into the fall: no hands at all.
        if (fallElapsed() >= 6) {
            e.setCanceled(true);
            return;
        }
        // Off-hand events end here. The off arm is drawn by the main-hand pass when the off hand
        // is empty.
        if (e.getHand() != net.minecraft.world.InteractionHand.MAIN_HAND) return;
        if (run < 0.01f && breath < 0.01f && stumble <= 0) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;

        float partial = e.getPartialTick();
        float s = stride(partial);
        float t = (clock + partial) / 20f;
        float fl = flail(partial);
        PoseStack pose = e.getPoseStack();

        // This branch does not cancel the event, so these pose changes shift the normal item
        // render.
        if (!e.getItemStack().isEmpty()) {
            // Holding something: bob and tilt the item with the stride, and lift it toward
            // the side you're falling when you stumble.
            pose.translate(net.minecraft.util.Mth.sin(s) * 0.05f * run,
                    -net.minecraft.util.Mth.abs(net.minecraft.util.Mth.cos(s)) * 0.08f * run
                            - 0.06f * breath
                            + net.minecraft.util.Mth.sin(t * 2.1f) * 0.02f * breath
                            + 0.12f * fl,
                    0f);
            pose.mulPose(Axis.ZP.rotationDegrees(
                    net.minecraft.util.Mth.sin(s) * 4f * run + 12f * fl * side));
            return;
        }

        // Empty-handed: replace the vanilla hand with pumping bare arms.
        e.setCanceled(true);
        HumanoidArm main = player.getMainArm();
        pumpArm(pose, e.getMultiBufferSource(), e.getPackedLight(), player, main, s, t, fl);
        // Both arms pump when nothing's in your off hand.
        if (player.getOffhandItem().isEmpty())
            pumpArm(pose, e.getMultiBufferSource(), e.getPackedLight(), player,
                    main.getOpposite(), s, t, fl);
    }

    /** The stumble's arm flail: a quick rise-and-fall over the stumble's life, scaled by amp. */
    private static float flail(float partial) {
        if (stumble <= 0) return 0f;
        float t = 1f - (stumble - partial) / stumbleLen;
        t = net.minecraft.util.Mth.clamp(t, 0f, 1f);
        // Peaks a quarter of the way in, earlier than most camera dips, and is scaled by amp.
        return bump(t, 0.25f) * amp;   // amp: bigger falls, bigger swings
    }

    private static void pumpArm(PoseStack pose, MultiBufferSource buffers, int light,
                                AbstractClientPlayer p, HumanoidArm arm, float s, float t, float fl) {
        boolean right = arm == HumanoidArm.RIGHT;
        // Mirrors x offsets and rotations for the left arm.
        float f = right ? 1f : -1f;                       // mirror x per side
        // The arms swing in opposite phase.
        float swing = net.minecraft.util.Mth.sin(s + (right ? 0f : (float) Math.PI));
        // With run 1, a full upswing gives -0.42 + 0.36 = -0.06; on the downswing, where swing ≤
        // 0, it stays at -0.42. Breath drops the arm a further 0.5.
        float up = (-0.42f + 0.36f * Math.max(0f, swing)) * run
                + (-0.5f + 0.03f * net.minecraft.util.Mth.sin(t * 2.1f)) * breath
                + 0.3f * fl;

        // Each arm is wrapped in its own push and pop, so the second call starts from the same
        // matrix as the first.
        pose.pushPose();
        // Carry the hand up and outward, then piston it forward/back as you run. The flail
        // heaves the arm up and out and sweeps it inward.
        pose.translate(f * (0.12f * run + 0.14f * fl), up,
                -0.12f * swing * run);
        pose.mulPose(Axis.XP.rotationDegrees(-22f * swing * run - 25f * fl));   // arm lift
        pose.mulPose(Axis.ZP.rotationDegrees(f * 30f * fl));                    // sweep inward
        // Position and orient the arm model in front of the camera.
        pose.translate(f * 0.64f, -0.6f, -0.72f);
        pose.mulPose(Axis.YP.rotationDegrees(f * 45f));
        pose.translate(f * -1f, 3.6f, 3.5f);
        pose.mulPose(Axis.ZP.rotationDegrees(f * 120f));
        pose.mulPose(Axis.XP.rotationDegrees(200f));
        pose.mulPose(Axis.YP.rotationDegrees(f * -135f));
        pose.translate(f * 5.6f, 0f, 0f);

        // Bend by how hard you're running; the bend itself swings with the stride.
        // Floored so the elbow never goes fully straight.
        float flex = Math.max(0.25f,
                run * (1.55f + 0.35f * swing) + breath * 0.45f - 0.9f * fl);
        RunLimbs.renderArm(pose, buffers, light, p, right, flex);
        pose.popPose();
    }

    // ---- the ghost: the lagging end of the bar ---------------------------------------------

    private static float ghost = 1f;     // the lagging "used to be" end, drawn as a slow sweep
    private static int ghostHold;        // ticks it hangs before draining

    private static void tickGhost() {
        // When shown rises to or past the ghost, the ghost snaps to it and the hold resets.
        if (shown >= ghost) {            // gains pull the sweep up instantly
            ghost = shown;
            ghostHold = 0;
        } else if (ghost - shown > 0.004f && ++ghostHold > 10) {
            ghost = Math.max(shown, ghost - 0.012f);
            if (ghost == shown) ghostHold = 0; // caught up: the next drop hangs first
        }
    }

    // ---- the chop: his axe on the bar -------------------------------------------------------
    //
    // A sudden drop during a chase would make the bar jump. Instead it plays as a CHOP: the
    // axe swings down, the bar holds at the old value until the blade bites, then jumps to
    // the new one with a flash and a shower of shards.

    private static final net.minecraft.resources.ResourceLocation AXE =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                    "toddfang", "textures/item/todd_axe.png");
    /**
     * Ticks 0 to 4 swing the axe; at tick 5 the bar snaps to the new value.
     */
    private static final int CHOP_IMPACT = 5;   // swing elapsed at which the blade bites
    /**
     * chopT runs from 0 through 18, so a chop lasts 19 ticks.
     */
    private static final int CHOP_LEN = 18;

    private static int chopT = -1;       // -1 idle
    private static float chopFrom, chopTo;

    private static void maybeChop(float before, float after) {
        // A drop from 0.8 to 0.75 chops; a drop from 0.8 to 0.78 only eases down. Outside a chase
        // there is never a chop.
        if (chased && before - after > 0.03f) {   // small drops just slide
            chopFrom = before;
            chopTo = after;
            chopT = 0;
        }
    }

    private static void tickChop() {
        if (chopT < 0) return;
        // Holding at chopFrom cancels that tick's easing. After the snap, easing toward value
        // resumes on its own.
        if (chopT < CHOP_IMPACT) shown = chopFrom;
        else if (chopT == CHOP_IMPACT) shown = chopTo;
        // Resets to -1 (idle) once 18 is passed; a new chop that starts meanwhile simply restarts
        // from 0.
        if (++chopT > CHOP_LEN) chopT = -1;
    }

    // ---- the bar ---------------------------------------------------------------------------------

    private static final int TRACK = 0x0B0708;         // the empty groove
    private static final int FRAME = 0x3A0510;         // the frame
    private static final int CRIMSON = 0xC8143C;
    private static final int BLOOD_DARK = 0x6E0A1E;
    private static final int HOT = 0xFF3A50;           // the angry rim when it runs low
    private static final int FLASH = 0xE0203A;         // the frame's pulse when exhausted
    private static final int GHOST = 0xE8C8B0;         // the lagging sweep
    private static final int BAR_H = 5;
    private static final int SEGMENTS = 10;            // gauge notches

    @SubscribeEvent
    public static void onHud(RenderGuiEvent.Post e) {
        // The bar is skipped when nearly faded out, when CinemaClient.active() is true, or when
        // the config turns it off.
        if (alpha < 0.01f || com.rezero.authcore.cinema.client.CinemaClient.active()
                || !com.example.toddfang.ToddConfig.staminaBar.get()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.player == null) return;
        GuiGraphics g = e.getGuiGraphics();
        // Partial tick taken with the false argument; it smooths the jitter and the chop between
        // ticks.
        float pt = e.getPartialTick().getGameTimeDeltaPartialTick(false);

        int w = g.guiWidth(), h = g.guiHeight();
        // 62% of screen width, capped at 440 pixels. A GUI width of 480 gives 298.
        int len = Math.min(440, Math.round(w * 0.62f));
        int x0 = (w - len) / 2;
        // Right above the hotbar, moving up past the armor row when there is one.
        int y = h - 49 - (mc.player.getArmorValue() > 0 ? 10 : 0);
        float a = alpha;
        float beat = ToddFear.beat();
        // The shake grows with exertion, a stumble and exhaustion.
        float amp = 0.35f + 1.1f * exertion() + (stumble > 0 ? 1.3f : 0f)
                + (exhausted ? 0.6f : 0f);
        // Jitter from a pair of mixed sines per axis.
        float tt = clock + pt;
        // Two sines with unrelated frequencies per axis keep the shake from looking periodic; the
        // x offset never exceeds amp and y never exceeds 0.6 × amp.
        float jx = amp * (net.minecraft.util.Mth.sin(tt * 2.9f) * 0.6f
                + net.minecraft.util.Mth.sin(tt * 7.3f + 1.3f) * 0.4f);
        float jy = amp * 0.6f * (net.minecraft.util.Mth.sin(tt * 3.7f + 0.7f) * 0.6f
                + net.minecraft.util.Mth.sin(tt * 9.1f) * 0.4f);

        g.pose().pushPose();
        g.pose().translate(jx, jy, 0f);

        // Bezel: a dark outer shadow, a lit frame, the grooved track.
        g.fill(x0 - 2, y - 2, x0 + len + 2, y + BAR_H + 2, argb(0x000000, 0.86f * a));
        g.fill(x0 - 1, y - 1, x0 + len + 1, y + BAR_H + 1,
                argb(exhausted ? lerpColor(FRAME, FLASH, beat) : FRAME, a));
        g.fill(x0, y, x0 + len, y + BAR_H, argb(TRACK, 0.92f * a));

        float t = net.minecraft.util.Mth.clamp(shown, 0f, 1f);
        float gh = net.minecraft.util.Mth.clamp(ghost, 0f, 1f);
        // The smoothed and ghost values are clamped first, so the fill and ghost ends stay inside
        // the track.
        int fill = Math.round(t * len);
        int ghostEnd = Math.round(gh * len);
        // Colour by level: dark blood when low, crimson when full; exhaustion pulses between
        // crimson and the hot rim.
        int col = exhausted
                ? lerpColor(CRIMSON, HOT, 0.4f + 0.4f * beat)
                : lerpColor(BLOOD_DARK, CRIMSON, t);
        // Below 30% the colour pulses toward the hot colour, up to 55% of the way at the peak of
        // the beat.
        if (!exhausted && t < 0.30f) col = lerpColor(col, HOT, 0.55f * beat); // last flag
        int light = lerpColor(col, 0xFFFFFF, 0.30f);

        // Segments: gauges are read in chunks, not by colour alone.
        for (int i = 0; i < SEGMENTS; i++) {
            // Segment edges come from float division, so rounding spreads leftover pixels. Inset
            // by 1 pixel each side, this leaves 2-pixel gaps; with len 300 each segment spans 28
            // pixels.
            int sx = x0 + Math.round(i * (float) len / SEGMENTS) + 1;
            int ex = x0 + Math.round((i + 1) * (float) len / SEGMENTS) - 1;
            // The fill is cut off at the fill end, so a partly filled segment is drawn partly.
            int fe = Math.min(ex, x0 + fill);
            if (fe > sx) {
                g.fill(sx, y, fe, y + BAR_H, argb(col, a));
                g.fill(sx, y, fe, y + 1, argb(light, a));            // lit top
                g.fill(sx, y + BAR_H - 1, fe, y + BAR_H, argb(BLOOD_DARK, a)); // shaded foot
            }
            // the ghost sweep: only the band you JUST lost.
            int gs = Math.max(sx, x0 + fill), ge = Math.min(ex, x0 + ghostEnd);
            if (ge > gs) g.fill(gs, y, ge, y + BAR_H, argb(GHOST, 0.78f * a));
        }

        // A bright column on the fill edge.
        if (fill > 0 && fill < len) {
            g.fill(x0 + fill - 1, y, x0 + fill, y + BAR_H,
                    argb(lerpColor(col, 0xFFFFFF, 0.45f), a));
        }

        // Brackets biting both ends.
        for (int side = -1; side <= 1; side += 2) {
            int cx = side < 0 ? x0 - 3 : x0 + len + 2;
            for (int k = 0; k < 4; k++) {
                int x = cx + (side < 0 ? -k : k);
                // The second column (k 1) is crimson and pulses with the beat; the others are
                // black. Each column is one pixel shorter at both ends than the one before.
                int c = k == 1 ? CRIMSON : 0x000000;
                float ka = k == 1 ? a * (0.7f + 0.3f * beat) : 0.9f * a;
                g.fill(x, y - 2 + k, x + 1, y + BAR_H + 2 - k, argb(c, ka));
            }
        }
        // Drawn inside the jitter push, so the axe and shards shake with the bar.
        if (chopT >= 0) drawChop(g, x0, y, len, a, pt);

        g.pose().popPose();
    }

    /** One swing of his axe: swing, bite, and the chopped-off piece falls away. */
    private static void drawChop(GuiGraphics g, int x0, int y, int len, float a, float pt) {
        float t = chopT + pt;
        // The fractions are mapped straight to pixels without the clamping the bar uses.
        float fromX = x0 + chopFrom * len, toX = x0 + chopTo * len;
        if (t >= CHOP_IMPACT) {
            // The cut-off piece tumbles down, and shards jump off the cut.
            float ft = t - CHOP_IMPACT;
            float fade = Math.max(0f, 1f - ft / 13f);
            // The piece drops quadratically: 5 pixels after 5 ticks and 20 after 10, while fading
            // out over 13 ticks.
            float fall = 0.2f * ft * ft;
            g.pose().pushPose();
            g.pose().translate((fromX + toX) / 2f, y + BAR_H / 2f + fall, 0f);
            g.pose().mulPose(Axis.ZP.rotationDegrees(ft * 5f));
            // At least 1, so a small cut still shows a 2-pixel piece.
            int half = Math.max(1, Math.round((fromX - toX) / 2f));
            g.fill(-half, -2, half, 3, argb(CRIMSON, a * fade));
            g.pose().popPose();
            for (int i = 0; i < 5; i++) {
                // Each shard moves at its own speed, and the quadratic term pulls it back down,
                // giving an arc.
                float sx = toX + (1.2f + i * 0.5f) * ft;
                float sy = y - (1.6f - i * 0.35f) * ft + 0.25f * ft * ft;
                g.fill(Math.round(sx), Math.round(sy), Math.round(sx) + 1, Math.round(sy) + 1,
                        argb(i % 2 == 0 ? HOT : CRIMSON, a * fade));
            }
        }

        // The axe: swings down onto the cut, then fades out.
        float swing = Math.min(1f, t / CHOP_IMPACT);
        // Squaring the swing makes the axe speed up into the bite, from -55 to 55 degrees.
        float angle = net.minecraft.util.Mth.lerp(swing * swing, -55f, 55f);
        // The axe fades in over the first 2 ticks and fades out over 7 ticks after impact.
        float axeA = t < CHOP_IMPACT ? Math.min(1f, t / 2f)
                : Math.max(0f, 1f - (t - CHOP_IMPACT) / 7f);
        // A 4-pixel-wide flash at the cut fades over 3 ticks.
        if (t >= CHOP_IMPACT && t < CHOP_IMPACT + 3f) {      // impact flash at the cut
            float fl = 1f - (t - CHOP_IMPACT) / 3f;
            g.fill(Math.round(toX) - 2, y - 3, Math.round(toX) + 2, y + BAR_H + 3,
                    argb(0xFFE0E0, a * fl));
        }
        g.pose().pushPose();
        g.pose().translate(toX - 21f, y - 3f, 0f);            // head bites the cut edge
        g.pose().mulPose(Axis.ZP.rotationDegrees(angle));
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        // Blending is enabled so the shader alpha can fade the texture. The colour is reset right
        // after the blit so later GUI draws are not tinted.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, axeA * a);
        // The full 32×32 texture is drawn scaled to 20×20 above the pivot, so the rotation turns
        // around its lower-left corner.
        g.blit(AXE, 0, -20, 20, 20, 0f, 0f, 32, 32, 32, 32);
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        g.pose().popPose();
    }

    private static int lerpColor(int a, int b, float t) {
        t = net.minecraft.util.Mth.clamp(t, 0f, 1f);
        // Each channel is lerped separately and truncated to an int. With t clamped, results stay
        // between the two inputs.
        int r = (int) net.minecraft.util.Mth.lerp(t, (a >> 16) & 0xFF, (b >> 16) & 0xFF);
        int gg = (int) net.minecraft.util.Mth.lerp(t, (a >> 8) & 0xFF, (b >> 8) & 0xFF);
        int bl = (int) net.minecraft.util.Mth.lerp(t, a & 0xFF, b & 0xFF);
        return (r << 16) | (gg << 8) | bl;
    }

    private static int argb(int rgb, float alpha) {
        // Alpha is scaled to 0..255 and clamped, then packed above the 24-bit colour; any high
        // bits already in rgb are masked off.
        return (net.minecraft.util.Mth.clamp((int) (alpha * 255), 0, 255) << 24) | (rgb & 0xFFFFFF);
    }
}
