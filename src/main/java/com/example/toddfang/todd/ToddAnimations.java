/*
 * Builds every GeckoLib clip Todd uses as shared RawAnimation constants and registers five
 * controllers on the one animatable. The "wolf" and "human" controllers choose a base clip on each
 * animation tick from Todd's state and exclude each other: the wolf layer runs only while werewolf
 * or transforming, the human layer only otherwise. Two injury controllers layer looping wound
 * poses over the human body from combat injury bits. "human_action" carries named one-shot
 * triggers, and the names registered here are the keys a caller must use to fire them.
 */
package com.example.toddfang.todd;

import java.util.Locale;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * Registers Todd's GeckoLib animation controllers: the werewolf body, the human
 * body, the wound poses and the triggerable one-shot actions.
 */
final class ToddAnimations {

    private ToddAnimations() {}

    /**
     * Clip-name prefixes; every constant below is one of these plus a suffix, e.g. W + "idle"
     * gives "animation.todd_werewolf.idle".
     */
    private static final String W = "animation.todd_werewolf.";
    private static final String H = "animation.todd.";

    // Built once and reused on every animation tick.
    private static final RawAnimation WOLF_IDLE = loop(W + "idle"),
            WOLF_WALK = loop(W + "walk"), WOLF_RUN = loop(W + "run"),
            WOLF_TRANSFORM = RawAnimation.begin().thenPlayAndHold(W + "transform"),
            WOLF_DEATH = RawAnimation.begin().thenPlayAndHold(W + "death"),
            H_IDLE = loop(H + "idle"), H_TALK = loop(H + "talk"), H_WALK = loop(H + "walk"),
            H_IDLE_HUNT = loop(H + "idle_hunt"), H_STALK = loop(H + "stalk"), H_RUN = loop(H + "run"),
            H_SNEAK = loop(H + "sneak"), H_SNEAK_WALK = loop(H + "sneak_walk"), H_SIT = loop(H + "sit"),
            H_EAT = loop(H + "eat"), H_SLEEP = loop(H + "sleep"), H_SWIM = loop(H + "swim"),
            H_TREAD = loop(H + "tread"),
            H_ARM_FULL_R = loop(H + "wound_arm_full_r"), H_ARM_FULL_L = loop(H + "wound_arm_full_l"),
            H_ARM_HALF_R = loop(H + "wound_arm_half_r"), H_ARM_HALF_L = loop(H + "wound_arm_half_l"),
            H_LEG_R = loop(H + "wound_leg_r"), H_LEG_L = loop(H + "wound_leg_l");

    /**
     * Looping clip: repeats until the controller switches to another animation.
     */
    private static RawAnimation loop(String name) {
        return RawAnimation.begin().thenLoop(name);
    }

    /**
     * Plays a single time without holding its last frame, unlike thenPlayAndHold used for
     * transform, death and execute.
     */
    private static RawAnimation once(String name) {
        return RawAnimation.begin().thenPlay(name);
    }

    static void register(Todd todd, AnimatableManager.ControllerRegistrar controllers) {
        // The third constructor argument is the transition length in ticks when the clip changes.
        // Transforming is checked before the werewolf flag, so the transform clip plays even while
        // isWerewolf is still false.
        controllers.add(new AnimationController<>(todd, "wolf", 3, state -> {
            if (!todd.isWerewolf() && !todd.isTransforming()) return PlayState.STOP;
            if (todd.isTransforming()) return state.setAndContinue(WOLF_TRANSFORM);
            // Dying: hold the death clip instead of falling back to idle.
            if (todd.isDeadOrDying()) return state.setAndContinue(WOLF_DEATH);
            // Above 0.015 counts as moving; runBlend above 0.5 picks run over walk, so runBlend
            // 0.6 at animSpeed 0.05 plays run.
            boolean moving = todd.animSpeed > 0.015f;
            return state.setAndContinue(!moving
                    ? WOLF_IDLE
                    : todd.runBlend > 0.5f ? WOLF_RUN : WOLF_WALK);
        }).triggerableAnim("attack", once(W + "attack"))
                .triggerableAnim("claw", once(W + "claw"))
                .triggerableAnim("smash", once(W + "smash"))
                .triggerableAnim("howl", once(W + "howl"))
                .triggerableAnim("hurt", once(W + "hurt"))
                .triggerableAnim("bite", once(W + "bite"))
                .triggerableAnim("leap", once(W + "leap")));

        // Checks run top to bottom and the first match wins: sleep, riding, eating, swimming,
        // water, sneaking, movement, then talk, hunt idle and plain idle. The moving threshold of
        // 0.012 is a little lower than the wolf's 0.015.
        controllers.add(new AnimationController<>(todd, "human", 5, state -> {
            if (todd.isWerewolf() || todd.isTransforming())
                return PlayState.STOP;
            boolean moving = todd.animSpeed > 0.012f;
            // armed() turns walking into stalking and standing into the hunt idle.
            boolean hunt = todd.armed();
            // Gait clips are time-scaled by movement speed below; every other
            // state plays at normal speed.
            state.getController().setAnimationSpeed(1.0D);
            // The controller keeps the last speed set on it, so without the reset above a walk
            // scaled to 2.0 would carry into the sleep clip.
            if (todd.isSleeping()) return state.setAndContinue(H_SLEEP);
            // Riding: sit pose.
            if (todd.isPassenger()) return state.setAndContinue(H_SIT);
            if (todd.isEating()) return state.setAndContinue(H_EAT);
            if (todd.isSwimming() || todd.getPose() == Pose.SWIMMING) {
                // Scaled against 0.10: animSpeed 0.15 gives 1.5, 0.05 gives 0.5 which clamps up to
                // 0.7; a still swimmer plays at 0.5.
                state.getController().setAnimationSpeed(
                        moving ? Mth.clamp(todd.animSpeed / 0.10f, 0.7f, 1.8f) : 0.5D);
                return state.setAndContinue(H_SWIM);
            }
            // In water but not swimming: tread water.
            if (todd.isInWater()) return state.setAndContinue(H_TREAD);
            if (todd.isShiftKeyDown())
                return state.setAndContinue(moving ? H_SNEAK_WALK : H_SNEAK);
            if (moving) {
                if (todd.runBlend > 0.5f) return state.setAndContinue(H_RUN);
                if (hunt) {
                    // Stalk: speed scaled against a 0.043 baseline.
                    state.getController().setAnimationSpeed(
                            Mth.clamp(todd.animSpeed / 0.043f, 0.6f, 2.2f));
                    return state.setAndContinue(H_STALK);
                }
                // Walk: speed scaled against a 0.11 baseline.
                state.getController().setAnimationSpeed(
                        Mth.clamp(todd.animSpeed / 0.11f, 0.7f, 2.1f));
                return state.setAndContinue(H_WALK);
            }
            // Talk shows only when standing still, because every moving branch has already
            // returned.
            if (todd.mode() == Mode.TALK) return state.setAndContinue(H_TALK);
            if (hunt) return state.setAndContinue(H_IDLE_HUNT);
            return state.setAndContinue(H_IDLE);
        }));

        // Wounds are stored as injury bits and shown as looping poses; once the
        // bits clear, the clip stops.
        controllers.add(new AnimationController<>(todd, "injury_arm", 6, state -> {
            if (todd.isWerewolf() || todd.isTransforming()) return PlayState.STOP;
            // Only the first set bit in this order shows: full right, full left, half right, half
            // left. With 0b000011 set, the full right pose wins over the half right one.
            int w = todd.combat.injuryBits();
            RawAnimation a = (w & 0b000010) != 0 ? H_ARM_FULL_R :
                    (w & 0b001000) != 0 ? H_ARM_FULL_L :
                    (w & 0b000001) != 0 ? H_ARM_HALF_R :
                    (w & 0b000100) != 0 ? H_ARM_HALF_L : null;
            return a == null ? PlayState.STOP : state.setAndContinue(a);
        }));

        controllers.add(new AnimationController<>(todd, "injury_leg", 6, state -> {
            if (todd.isWerewolf() || todd.isTransforming()) return PlayState.STOP;
            // Bits 4–5 pick the right leg and bits 6–7 the left, right winning when both are set;
            // bits 0–3 belong to the arm controller, so an arm pose and a leg pose can play
            // together.
            int w = todd.combat.injuryBits();
            RawAnimation l = (w & 0b110000) != 0 ? H_LEG_R :
                    (w & 0b11000000) != 0 ? H_LEG_L : null;
            return l == null ? PlayState.STOP : state.setAndContinue(l);
        }));

        // One-shot human actions, one trigger per Todd.Action plus "draw".
        AnimationController<Todd> action = new AnimationController<>(todd, "human_action", 2,
                state -> PlayState.STOP);
        // Its own state handler always returns STOP, so this controller shows nothing until one of
        // these triggers fires.
        for (Todd.Action a : Todd.Action.values()) {
            // Locale.ROOT keeps lower-casing independent of the default locale; EXECUTE becomes
            // the key "execute" playing "animation.todd.execute".
            String anim = a.name().toLowerCase(Locale.ROOT);
            action.triggerableAnim(anim, a == Todd.Action.EXECUTE
                    // the execution holds its last frame
                    ? RawAnimation.begin().thenPlayAndHold(H + anim)
                    : once(H + anim));
        }
        action.triggerableAnim("draw", once(H + "draw"));
        controllers.add(action);
    }
}
