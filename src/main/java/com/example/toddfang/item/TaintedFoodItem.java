/*
 * Food that was tampered with: eaten like its plain counterpart, it also gives the eater an
 * effect. The effect is fetched from its supplier only when eaten, after registration.
 */
package com.example.toddfang.item;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A food item that gives one effect when eaten.
 */
public class TaintedFoodItem extends Item {
    private final Supplier<Holder<MobEffect>> effect;
    private final int duration;
    private final int amplifier;

    public TaintedFoodItem(Properties props, Supplier<Holder<MobEffect>> effect, int duration, int amplifier) {
        super(props);
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity eater) {
        if (!level.isClientSide) eater.addEffect(new MobEffectInstance(effect.get(), duration, amplifier));
        return super.finishUsingItem(stack, level, eater);
    }
}
