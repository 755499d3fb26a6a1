// Stand-in for Minecraft's LootTable: pools of loot; rolling it gives each pool's items.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    private final List<LootPool> pools = new ArrayList<>();

    public static Builder lootTable() { return new Builder(); }

    public void addPool(LootPool pool) { pools.add(pool); }

    public List<ItemStack> getRandomItems(RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        for (LootPool p : pools) p.addRandomItems(out::add, random);
        return out;
    }

    /**
     * Pools are added to the built table through addPool, and build hands back one shared table.
     */
    public static class Builder {
        private final LootTable table = new LootTable();

        public LootTable build() { return table; }
    }
}
