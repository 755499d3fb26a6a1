/* Stand-in for NeoForge's common Tags: the shared "c:" tag keys the mod reads. */
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class Tags {
    private Tags() {}

    public static final class Blocks {
        /**
         * Fixed to these vanilla blocks here; in NeoForge data packs fill c:ores, modded ores
         * included.
         */
        public static final TagKey<Block> ORES = TagKey.table(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", "ores"),
                "coal_ore", "deepslate_coal_ore", "iron_ore", "deepslate_iron_ore", "copper_ore", "deepslate_copper_ore",
                "gold_ore", "deepslate_gold_ore", "redstone_ore", "deepslate_redstone_ore", "lapis_ore",
                "deepslate_lapis_ore", "diamond_ore", "deepslate_diamond_ore", "emerald_ore", "deepslate_emerald_ore",
                "nether_gold_ore", "nether_quartz_ore", "ancient_debris");

        private Blocks() {}
    }
}
