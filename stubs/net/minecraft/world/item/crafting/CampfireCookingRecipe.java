// Stand-in for Minecraft's CampfireCookingRecipe: one raw item cooked into its result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record CampfireCookingRecipe(Item ingredient, ItemStack result, int cookingTime) implements Recipe<SingleRecipeInput> {
    /**
     * Matches one exact item, where the game's recipe tests an Ingredient that may list several
     * items or a tag.
     */
    @Override public boolean matches(SingleRecipeInput input, Level level) { return input.item().is(ingredient); }
    @Override public ItemStack assemble(SingleRecipeInput input, RegistryAccess registries) { return result.copy(); }
    @Override public RecipeType<?> getType() { return RecipeType.CAMPFIRE_COOKING; }
    public int getCookingTime() { return cookingTime; }
}
