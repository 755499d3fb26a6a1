/*
 * Stand-in for Minecraft's WalkTarget: where a brain-driven mob walks, how fast, how close.
 */
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.ai.behavior.PositionTracker;

public record WalkTarget(PositionTracker target, float speedModifier, int closeEnoughDist) { }
