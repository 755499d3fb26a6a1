// Stand-in for Minecraft's ItemEnchantments: an item's enchantments by id and level.
package net.minecraft.world.item.enchantment;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public record ItemEnchantments(Map<ResourceLocation, Integer> levels) {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    public boolean isEmpty() { return levels.isEmpty(); }
}
