// Stand-in for Minecraft's BowItem: a ranged weapon (only its kind is asked here).
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Properties properties) { super(properties); }
}
