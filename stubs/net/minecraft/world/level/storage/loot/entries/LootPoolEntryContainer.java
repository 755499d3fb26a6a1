// Stand-in for Minecraft's LootPoolEntryContainer: one weighted choice of a loot pool.
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;
import java.util.function.IntFunction;
import net.minecraft.world.item.ItemStack;

public abstract class LootPoolEntryContainer {
    public final int weight;

    protected LootPoolEntryContainer(int weight) {
        this.weight = weight;
    }

    /** Hands the items this entry gives to out. */
    public abstract void createItemStack(Consumer<ItemStack> out);

    public static class Builder {
        private final IntFunction<LootPoolEntryContainer> factory;
        private int weight = 1;

        Builder(IntFunction<LootPoolEntryContainer> factory) {
            this.factory = factory;
        }

        public Builder setWeight(int weight) {
            this.weight = weight;
            return this;
        }

        public LootPoolEntryContainer build() { return factory.apply(weight); }
    }
}
