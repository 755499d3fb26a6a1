// Stand-in for Minecraft's ArmorMaterial: armour points per piece and toughness.
package net.minecraft.world.item;

import java.util.Map;

public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, float toughness) {
}
