/*
 * Stand-in for Minecraft's DamageType: its registry id (which the damage-type tags list) and
 * death-message id.
 */
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceLocation;

public record DamageType(ResourceLocation id, String msgId) { }
