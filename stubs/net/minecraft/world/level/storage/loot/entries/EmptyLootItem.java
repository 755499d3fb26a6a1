// Stand-in for Minecraft's EmptyLootItem: an entry giving nothing.
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;

public class EmptyLootItem extends LootPoolEntryContainer {
    EmptyLootItem(int weight) {
        super(weight);
    }

    /**
     * Only a weight carries over in this stub; the real empty-item builder also takes a quality,
     * conditions and functions.
     */
    public static LootPoolEntryContainer.Builder emptyItem() { return new LootPoolEntryContainer.Builder(EmptyLootItem::new); }

    @Override
    public void createItemStack(Consumer<ItemStack> out) {
    }
}
