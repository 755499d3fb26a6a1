// Stand-in for Minecraft's RecipeManager: the vanilla recipes the stand-in world uses (campfire cooking), looked up by input.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    /**
     * Holds just these six campfire recipes, each 600 ticks; the game loads every recipe from data
     * packs, including more campfire ones.
     */
    public RecipeManager() {
        Item[][] cook = {{Items.BEEF, Items.COOKED_BEEF}, {Items.PORKCHOP, Items.COOKED_PORKCHOP}, {Items.MUTTON, Items.COOKED_MUTTON},
                {Items.CHICKEN, Items.COOKED_CHICKEN}, {Items.RABBIT, Items.COOKED_RABBIT}, {Items.COD, Items.COOKED_COD}};
        for (Item[] c : cook) {
            ResourceLocation id = ResourceLocation.withDefaultNamespace(BuiltInRegistries.ITEM.getKey(c[1]).getPath() + "_from_campfire_cooking");
            recipes.add(new RecipeHolder<>(id, new CampfireCookingRecipe(c[0], new ItemStack(c[1]), 600)));
        }
    }

    /** The first recipe of the type that matches the input. */
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> h : recipes)
            if (h.value().getType() == type && ((T) h.value()).matches(input, level)) return Optional.of((RecipeHolder<T>) h);
        return Optional.empty();
    }
}
