// Stand-in for Minecraft's ItemTags: the item tags the mod reads, with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> LOGS = TagKey.table(Registries.ITEM, "logs",
            BlockTags.of("*_log", "*_wood", "stripped_*_log", "stripped_*_wood"));
    public static final TagKey<Item> PLANKS = TagKey.table(Registries.ITEM, "planks",
            BlockTags.of("*_planks", "bamboo_planks", "crimson_planks", "warped_planks"));
    public static final TagKey<Item> WOOL = TagKey.table(Registries.ITEM, "wool", BlockTags.of("$_wool"));

    private ItemTags() {}
}
