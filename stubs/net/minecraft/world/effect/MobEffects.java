/*
 * Stand-in for Minecraft's MobEffects: the vanilla effects the mod gives or reads, registered under
 * their vanilla ids, with their game behaviour (slowness modifier, poison/wither damage, regeneration,
 * absorption, saturation);
 * resistance is read by LivingEntity's hurt; nausea and darkness only show on the client.
 */
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Among these effects only absorption behaves other than in the game. Here it has no tick, so the
 * effect is not removed once the absorption it granted is used up. In the game, absorption ticks
 * every tick and ends the effect when absorption reaches zero.
 */
public class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = reg("slowness", new MobEffect(MobEffectCategory.HARMFUL, 0x8BAFE0)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, ResourceLocation.withDefaultNamespace("effect.slowness"), -0.15,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = reg("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0x9146F0));
    public static final Holder<MobEffect> CONFUSION = reg("nausea", new MobEffect(MobEffectCategory.HARMFUL, 0x551D4A));
    public static final Holder<MobEffect> DARKNESS = reg("darkness", new MobEffect(MobEffectCategory.HARMFUL, 0x292721));
    public static final Holder<MobEffect> POISON = reg("poison", new Periodic(MobEffectCategory.HARMFUL, 0x87A363, 25) {
        @Override public boolean applyEffectTick(LivingEntity e, int amp) {
            if (e.getHealth() > 1.0F) e.hurt(e.damageSources().magic(), 1.0F);
            return true;
        }
    });
    public static final Holder<MobEffect> WITHER = reg("wither", new Periodic(MobEffectCategory.HARMFUL, 0x736156, 40) {
        @Override public boolean applyEffectTick(LivingEntity e, int amp) {
            e.hurt(e.damageSources().wither(), 1.0F);
            return true;
        }
    });
    public static final Holder<MobEffect> REGENERATION = reg("regeneration", new Periodic(MobEffectCategory.BENEFICIAL, 0xCD5CAB, 50) {
        @Override public boolean applyEffectTick(LivingEntity e, int amp) {
            if (e.getHealth() < e.getMaxHealth()) e.heal(1.0F);
            return true;
        }
    });
    public static final Holder<MobEffect> SATURATION = reg("saturation", new Periodic(MobEffectCategory.BENEFICIAL, 0xF82423, 1) {
        @Override public boolean applyEffectTick(LivingEntity e, int amp) {
            if (e instanceof Player p && !e.level().isClientSide) p.getFoodData().eat(amp + 1, 1.0F);
            return true;
        }
    });
    public static final Holder<MobEffect> ABSORPTION = reg("absorption", new MobEffect(MobEffectCategory.BENEFICIAL, 0x2552A5) {
        @Override public void onEffectStarted(LivingEntity e, int amp) {
            e.setAbsorptionAmount(Math.max(e.getAbsorptionAmount(), 4 * (amp + 1)));
        }
    });

    private static Holder<MobEffect> reg(String id, MobEffect effect) {
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(Registry.register(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(id), effect));
    }

    /** An effect that applies every {@code interval >> amplifier} ticks. */
    private static class Periodic extends MobEffect {
        private final int interval;

        Periodic(MobEffectCategory category, int color, int interval) {
            super(category, color);
            this.interval = interval;
        }

        @Override public boolean shouldApplyEffectTickThisTick(int duration, int amp) {
            int i = interval >> amp;
            return i <= 0 || duration % i == 0;
        }
    }
}
