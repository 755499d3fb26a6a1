/*
 * Defines a harmful status effect that cuts the affected entity's movement speed while it is
 * active.
 */
package com.example.toddfang.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Heavy tiredness: movement slowed, shown as a debuff.
 */
public class DrowsyEffect extends MobEffect {
    /**
     * 20 * 9 = 180 ticks, which is nine seconds at the standard 20 ticks per second.
     */
    public static final int DURATION = 20 * 9;

    public DrowsyEffect() {
        super(MobEffectCategory.HARMFUL, 0x3A2A22);
        // ADD_MULTIPLIED_TOTAL scales the final speed by 1 - 0.35 = 0.65, so a speed of 0.1 drops
        // to 0.065.
        addAttributeModifier(Attributes.MOVEMENT_SPEED,
                ResourceLocation.fromNamespaceAndPath("toddfang", "drowsy"), -0.35,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }
}
