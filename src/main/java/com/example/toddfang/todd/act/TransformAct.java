/*
 * Plays a wolf transformation as a fixed 90-step act. start slows and darkens every player nearby
 * and shields Todd. Each step holds him in place with smoke and pained sounds, and the first step
 * at or past 90 completes the change. Players within 32 blocks who can see him then learn he is a
 * wolf, and the act hands his mark to a hunt, or ends if he has none.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.mind.Fact;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

/**
 * Il colpo di scena: Todd si trasforma in un lupo davanti a tutti, poi
 * caccia la sua preda.
 */
public final class TransformAct extends Act {

    /**
     * Length of the change in steps; the effect durations in start are derived from it.
     */
    private static final int TICKS = 90;

    public TransformAct(Todd todd) { super(todd); }

    @Override
    public void start() {
        todd.setForm(Todd.Shape.TRANSFORMING);
        for (Player p : todd.level().getEntitiesOfClass(Player.class, todd.getBoundingBox().inflate(48))) {
            // Darkness lasts TICKS + 60 = 150 and slowness (amplifier 2) lasts 130, so both
            // outlast the change for every player within 48 blocks of Todd's box.
            p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, TICKS + 60, 0, false, false));
            p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, TICKS + 40, 2, false, false));
        }
        // Resistance amplifier 3 for exactly the 90 ticks of the change.
        todd.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, TICKS, 3, false, false));
        todd.level().playSound(null, todd.blockPosition(), SoundEvents.WOLF_GROWL, SoundSource.HOSTILE, 2f, 0.5f);
        ServerPlayer mark = todd.mark();
        if (mark != null) Talk.bark(todd, mark, "transform");
    }

    @Override
    protected Mode step() {
        todd.legs.stop();
        ServerLevel level = (ServerLevel) todd.level();
        if (age % 10 == 0) {
            level.sendParticles(ParticleTypes.LARGE_SMOKE, todd.getX(), todd.getY() + 1.2, todd.getZ(),
                    8, 0.5, 0.8, 0.5, 0.01);
            level.playSound(null, todd.blockPosition(), SoundEvents.GENERIC_HURT, SoundSource.HOSTILE, 0.8f, 0.5f);
        }
        // Until age reaches TICKS he only stands still and smokes.
        if (age < TICKS) return null;

        todd.form.becomeWolf();
        level.playSound(null, todd.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 3f, 0.6f);
        level.playSound(null, todd.blockPosition(), SoundEvents.WOLF_HOWL, SoundSource.HOSTILE, 2.5f, 0.5f);
        todd.triggerWolfAnim("howl");
        // Only players in line of sight learn the fact, and each Bond is saved at once.
        for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, todd.getBoundingBox().inflate(32))) {
            if (p.hasLineOfSight(todd)) {
                Bond b = Bond.of(p);
                b.tell(p, Fact.WOLF);
                b.save(p);
            }
        }
        ServerPlayer mark = todd.mark();
        if (mark == null) return done(Mode.ROUTINE, "wolf without prey");
        todd.director.go(Mode.HUNT, new HuntAct(todd, mark, "wolf"), "the wolf hunts");
        return null;
    }
}
