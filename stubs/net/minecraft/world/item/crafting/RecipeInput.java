// Stand-in for Minecraft's RecipeInput: the items a recipe is tried on.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public interface RecipeInput {
    ItemStack getItem(int index);
}
