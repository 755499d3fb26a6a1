/*
 * Stand-in for Minecraft's WalkTarget: where a brain-driven mob walks (only named, as a memory's type).
 */
package net.minecraft.world.entity.ai.memory;

public class WalkTarget { }
