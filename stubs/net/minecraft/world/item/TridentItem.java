// Stand-in for Minecraft's TridentItem: a ranged weapon (only its kind is asked here).
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties properties) { super(properties); }
}
