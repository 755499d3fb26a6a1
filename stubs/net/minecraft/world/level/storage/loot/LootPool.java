// Stand-in for Minecraft's LootPool: rolls a number of times, each roll picking one entry by weight.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    private final String name;
    private final NumberProvider rolls;
    private final List<LootPoolEntryContainer> entries;

    LootPool(String name, NumberProvider rolls, List<LootPoolEntryContainer> entries) {
        this.name = name;
        this.rolls = rolls;
        this.entries = entries;
    }

    public static Builder lootPool() { return new Builder(); }


    /**
     * Rolls use only the random source, with no loot context, conditions, functions, bonus rolls
     * or luck-adjusted weights as in Minecraft.
     */
    public void addRandomItems(Consumer<ItemStack> out, RandomSource random) {
        int total = entries.stream().mapToInt(e -> e.weight).sum();
        for (int n = rolls.getInt(random); n > 0 && total > 0; n--) {
            int pick = random.nextInt(total);
            for (LootPoolEntryContainer e : entries) {
                if ((pick -= e.weight) >= 0) continue;
                e.createItemStack(out);
                break;
            }
        }
    }

    public static class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private NumberProvider rolls = ConstantValue.exactly(1);
        private String name;

        public Builder setRolls(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder add(LootPoolEntryContainer.Builder entry) {
            entries.add(entry.build());
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public LootPool build() { return new LootPool(name, rolls, List.copyOf(entries)); }
    }
}
