// Stand-in for Minecraft's RecipeType: the kind of a recipe (the one the stand-ins cook with).
package net.minecraft.world.item.crafting;

public final class RecipeType<T extends Recipe<?>> {
    public static final RecipeType<CampfireCookingRecipe> CAMPFIRE_COOKING = new RecipeType<>("campfire_cooking");
    private final String name;

    private RecipeType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
