// Stand-in for Minecraft's CrossbowItem: a ranged weapon (only its kind is asked here).
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Properties properties) { super(properties); }
}
