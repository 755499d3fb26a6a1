// Stand-in for Minecraft's RecipeInput: the items a recipe is tried on.
package net.minecraft.world.item.crafting;

public interface RecipeInput { }
