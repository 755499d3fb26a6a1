// Stand-in for Minecraft's Tier: a tool material's durability, mining speed and damage bonus.
package net.minecraft.world.item;

public interface Tier {
    int getUses();
    float getSpeed();
    float getAttackDamageBonus();
}
