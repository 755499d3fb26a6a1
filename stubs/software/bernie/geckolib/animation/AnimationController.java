/*
 * Stand-in for GeckoLib's AnimationController: keeps the animation it plays and the time into it.
 * Each animation tick a triggered animation plays on until its one-shot clips have run out (clip
 * lengths come from the model's animation file); otherwise the state handler picks the animation,
 * and STOP clears it.
 */
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import javax.annotation.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    private final String name;
    private final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    @Nullable private RawAnimation currentRawAnimation;
    @Nullable private RawAnimation triggeredAnimation;
    private double animationSpeed = 1.0;
    private double animTime;
    private double lastTick = -1;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.name = name;
        this.stateHandler = handler;
    }

    public String getName() {
        return name;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation anim = triggerableAnimations.get(animName);
        if (anim == null) return false;
        triggeredAnimation = anim;
        currentRawAnimation = anim;
        animTime = 0;
        return true;
    }

    public void setAnimation(@Nullable RawAnimation animation) {
        if (animation == null) {
            stop();
        } else if (animation != currentRawAnimation) {
            currentRawAnimation = animation;
            animTime = 0;
        }
    }

    public void stop() {
        currentRawAnimation = null;
        triggeredAnimation = null;
        animTime = 0;
    }

    public void setAnimationSpeed(double speed) {
        animationSpeed = speed;
    }

    /** One animation tick at the animatable's clock; {@code clipLength} gives a clip's length in ticks. */
    public void process(AnimationState<T> state, double tick, ToDoubleFunction<String> clipLength) {
        double delta = lastTick < 0 ? 0 : Math.max(0, tick - lastTick);
        lastTick = tick;
        if (triggeredAnimation != null) {
            animTime += delta * animationSpeed;
            if (!finished(triggeredAnimation, clipLength)) return;
            triggeredAnimation = null;
            currentRawAnimation = null;
        }
        if (stateHandler.handle(state.withController(this)) == PlayState.STOP) stop();
        else animTime += delta * animationSpeed;
    }

    /** A chain ends once all its clips are one-shots whose summed length has passed. */
    private boolean finished(RawAnimation anim, ToDoubleFunction<String> clipLength) {
        double total = 0;
        for (RawAnimation.Stage s : anim.getAnimationStages()) {
            if (s.loopType() != RawAnimation.LoopType.PLAY_ONCE) return false;
            total += clipLength.applyAsDouble(s.animationName());
        }
        return animTime >= total;
    }
}
