/*
 * Stand-in for Minecraft's AgeableMob: the base of animals and villagers; none is ever a baby here.
 */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }
}
