/*
 * A harmful status effect: the open wound left by Todd's blade or bite. It takes half a heart at
 * a steady beat, faster at higher amplifiers; WorldEvents also cancels small heals while it lasts.
 */
package com.example.toddfang.item;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/**
 * Bleeding: steady damage, shown as a debuff.
 */
public class BleedEffect extends MobEffect {
    public BleedEffect() {
        super(MobEffectCategory.HARMFUL, 0x8A0A14);
    }

    /** Every 60 ticks at amplifier 0, 30 at 1, 20 at 2. */
    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return duration % Math.max(1, 60 / (1 + amplifier)) == 0;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        entity.hurt(entity.damageSources().generic(), 1.0f);
        return true;
    }
}
