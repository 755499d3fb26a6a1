// Stand-in for Minecraft's BlockTags: the block tags the mod reads, with their vanilla members.
package net.minecraft.tags;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    static final String[] WOODS = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry"};
    static final String[] COLORS = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};

    private static final String[] LOG_IDS = of("*_log", "*_wood", "stripped_*_log", "stripped_*_wood");
    private static final String[] WOODEN_DOOR_IDS = of("*_door", "bamboo_door", "crimson_door", "warped_door");
    private static final String[] WOODEN_FENCE_IDS = of("*_fence", "bamboo_fence", "crimson_fence", "warped_fence");
    private static final String[] DIRT_IDS = {"dirt", "grass_block", "podzol", "coarse_dirt", "mycelium", "rooted_dirt",
            "moss_block", "mud", "muddy_mangrove_roots"};
    private static final String[] SAND_IDS = {"sand", "red_sand", "suspicious_sand"};
    private static final String[] STONE_IDS = {"stone", "granite", "diorite", "andesite", "tuff", "deepslate"};
    private static final String[] TERRACOTTA_IDS = of("terracotta", "$_terracotta");

    /**
     * The game's logs tag also holds crimson and warped stems and hyphae, which this table leaves
     * out.
     */
    public static final TagKey<Block> LOGS = tag("logs", LOG_IDS);
    public static final TagKey<Block> LEAVES = tag("leaves", of("*_leaves", "azalea_leaves", "flowering_azalea_leaves"));
    public static final TagKey<Block> WOODEN_DOORS = tag("wooden_doors", WOODEN_DOOR_IDS);
    public static final TagKey<Block> DOORS = tag("doors", of(WOODEN_DOOR_IDS, "iron_door"));
    /**
     * The game's tag also has bamboo, crimson and warped trapdoors; '*' spans only WOODS.
     */
    public static final TagKey<Block> WOODEN_TRAPDOORS = tag("wooden_trapdoors", of("*_trapdoor"));
    public static final TagKey<Block> WOODEN_FENCES = tag("wooden_fences", WOODEN_FENCE_IDS);
    public static final TagKey<Block> FENCES = tag("fences", of(WOODEN_FENCE_IDS, "nether_brick_fence"));
    public static final TagKey<Block> FENCE_GATES = tag("fence_gates", of("*_fence_gate"));
    public static final TagKey<Block> BEDS = tag("beds", of("$_bed"));
    /**
     * The game also lists the *_plant parts of weeping, twisting and cave vines.
     */
    public static final TagKey<Block> CLIMBABLE = tag("climbable", "ladder", "vine", "scaffolding", "weeping_vines",
            "twisting_vines", "cave_vines");
    public static final TagKey<Block> DIRT = tag("dirt", DIRT_IDS);
    public static final TagKey<Block> SAND = tag("sand", SAND_IDS);
    public static final TagKey<Block> TERRACOTTA = tag("terracotta", TERRACOTTA_IDS);
    public static final TagKey<Block> BASE_STONE_OVERWORLD = tag("base_stone_overworld", STONE_IDS);
    public static final TagKey<Block> FIRE = tag("fire", "fire", "soul_fire");
    /**
     * The game's mineable tags hold far more blocks; a block not listed here reads as not mineable
     * with that tool.
     */
    public static final TagKey<Block> MINEABLE_WITH_AXE = tag("mineable/axe", of(LOG_IDS, WOODEN_DOOR_IDS,
            WOODEN_FENCE_IDS, of("*_planks", "*_stairs", "*_slab", "*_trapdoor", "*_fence_gate", "chest", "barrel",
                    "crafting_table", "campfire", "ladder", "bookshelf", "$_banner")));
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = tag("mineable/pickaxe", of(STONE_IDS, TERRACOTTA_IDS,
            of("cobblestone", "stone_bricks", "coal_ore", "iron_ore", "gold_ore", "diamond_ore", "emerald_ore",
                    "obsidian", "ancient_debris", "lantern", "iron_door", "furnace", "iron_block", "gold_block",
                    "diamond_block", "emerald_block")));
    public static final TagKey<Block> MINEABLE_WITH_SHOVEL = tag("mineable/shovel", of(DIRT_IDS, SAND_IDS,
            of("gravel", "clay", "snow", "snow_block", "farmland", "dirt_path", "soul_sand")));

    private static TagKey<Block> tag(String name, String... members) {
        return TagKey.table(Registries.BLOCK, name, members);
    }

    /** Ids with '*' spread over the wood types and '$' over the dye colours; arrays are taken whole. */
    static String[] of(Object... parts) {
        List<String> out = new ArrayList<>();
        for (Object p : parts) {
            if (p instanceof String[] a) { for (String s : a) out.add(s); continue; }
            String s = (String) p;
            if (s.contains("*")) for (String w : WOODS) out.add(s.replace("*", w));
            else if (s.contains("$")) for (String c : COLORS) out.add(s.replace("$", c));
            else out.add(s);
        }
        return out.toArray(new String[0]);
    }

    private BlockTags() {}
}
