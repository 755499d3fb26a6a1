// Stand-in for Minecraft's LootItem: an entry giving one of an item.
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class LootItem extends LootPoolEntryContainer {
    private final Item item;

    LootItem(Item item, int weight) {
        super(weight);
        this.item = item;
    }

    public static LootPoolEntryContainer.Builder lootTableItem(ItemLike item) {
        return new LootPoolEntryContainer.Builder(w -> new LootItem(item.asItem(), w));
    }

    /**
     * Gives exactly one item, with no functions or conditions applied, unlike Minecraft's
     * LootItem.
     */
    @Override
    public void createItemStack(Consumer<ItemStack> out) { out.accept(new ItemStack(item)); }
}
