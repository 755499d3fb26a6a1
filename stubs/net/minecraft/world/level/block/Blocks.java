// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and the stand-in world use, registered
// in BuiltInRegistries.BLOCK (their tags are the tables in BlockTags).
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block.Properties;
import net.minecraft.world.level.material.Fluids;

/**
 * Registers a small set of vanilla blocks under the default namespace as the class loads, each
 * built with this stub's Properties; any block not listed here is absent, whereas the game
 * registers every vanilla block. strength(f) here records only destroy time, while the game's
 * strength(f) also sets explosion resistance to f, so obsidian and bedrock carry no blast
 * resistance in this stub. Partial shapes such as dirt path, ladder and carpet come from
 * shape(...) in sixteenths and serve as collision boxes.
 */
public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5f).requiresCorrectToolForDrops()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().strength(2f).requiresCorrectToolForDrops()));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1f)));
    public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of().strength(50f).requiresCorrectToolForDrops()));
    public static final Block SANDSTONE = register("sandstone", new Block(Properties.of().strength(0.8f).requiresCorrectToolForDrops()));
    public static final Block RED_SANDSTONE = register("red_sandstone", new Block(Properties.of().strength(0.8f).requiresCorrectToolForDrops()));
    public static final Block TERRACOTTA = register("terracotta", new Block(Properties.of().strength(1.25f).requiresCorrectToolForDrops()));
    public static final Block COAL_ORE = register("coal_ore", new Block(Properties.of().strength(3f).requiresCorrectToolForDrops()));
    public static final Block IRON_ORE = register("iron_ore", new Block(Properties.of().strength(3f).requiresCorrectToolForDrops()));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5f).sound(SoundType.GRAVEL)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6f).sound(SoundType.GRASS)));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(Properties.of().strength(0.5f).sound(SoundType.GRAVEL)));
    public static final Block DIRT_PATH = register("dirt_path", new Block(Properties.of().strength(0.65f).sound(SoundType.GRASS).shape(0, 0, 0, 16, 15, 16)));
    public static final Block SAND = register("sand", new Block(Properties.of().strength(0.5f).sound(SoundType.GRAVEL)));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().strength(0.6f).sound(SoundType.GRAVEL)));
    public static final Block CLAY = register("clay", new Block(Properties.of().strength(0.6f).sound(SoundType.GRAVEL)));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of().strength(0.2f).requiresCorrectToolForDrops().sound(SoundType.WOOL)));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(Properties.of().flammable().strength(0.1f).sound(SoundType.GRASS)));
    public static final Block MOSS_CARPET = register("moss_carpet", new Block(Properties.of().flammable().strength(0.1f).sound(SoundType.GRASS).shape(0, 0, 0, 16, 1, 16)));
    public static final Block SHORT_GRASS = register("short_grass", new Block(Properties.of().flammable().noCollission().replaceable().sound(SoundType.GRASS)));
    public static final Block VINE = register("vine", new Block(Properties.of().flammable().noCollission().replaceable().strength(0.2f).sound(SoundType.GRASS)));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new Block(Properties.of().flammable().noCollission().sound(SoundType.GRASS)));
    public static final Block LADDER = register("ladder", new Block(Properties.of().strength(0.4f).sound(SoundType.WOOD).shape(0, 0, 13, 16, 16, 16)));
    public static final Block WATER = register("water", new Block(Properties.of().liquid(Fluids.WATER.defaultFluidState()).strength(100f)));
    public static final Block LAVA = register("lava", new Block(Properties.of().liquid(Fluids.LAVA.defaultFluidState()).strength(100f).lightLevel(s -> 15)));
    public static final BaseFireBlock FIRE = register("fire", new BaseFireBlock(Properties.of().sound(SoundType.WOOL)));
    public static final Block TORCH = register("torch", new Block(Properties.of().noCollission().sound(SoundType.WOOD).lightLevel(s -> 14)));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3f).sound(SoundType.GLASS).noOcclusion()));
    public static final RotatedPillarBlock OAK_LOG = register("oak_log", new RotatedPillarBlock(Properties.of().flammable().strength(2f).sound(SoundType.WOOD)));
    public static final RotatedPillarBlock SPRUCE_LOG = register("spruce_log", new RotatedPillarBlock(Properties.of().flammable().strength(2f).sound(SoundType.WOOD)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().flammable().strength(2f).sound(SoundType.WOOD)));
    public static final LeavesBlock OAK_LEAVES = register("oak_leaves", new LeavesBlock(Properties.of().flammable().strength(0.2f).sound(SoundType.GRASS)));
    public static final DoorBlock OAK_DOOR = register("oak_door", new DoorBlock(Properties.of().strength(3f).sound(SoundType.WOOD)));
    public static final DoorBlock SPRUCE_DOOR = register("spruce_door", new DoorBlock(Properties.of().strength(3f).sound(SoundType.WOOD)));
    public static final DoorBlock IRON_DOOR = register("iron_door", new DoorBlock(Properties.of().strength(5f).requiresCorrectToolForDrops().sound(SoundType.METAL)));
    public static final TrapDoorBlock OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock(Properties.of().strength(3f).sound(SoundType.WOOD)));
    public static final TrapDoorBlock IRON_TRAPDOOR = register("iron_trapdoor", new TrapDoorBlock(Properties.of().strength(5f).requiresCorrectToolForDrops().sound(SoundType.METAL)));
    public static final FenceBlock OAK_FENCE = register("oak_fence", new FenceBlock(Properties.of().flammable().strength(2f).sound(SoundType.WOOD)));
    public static final FenceBlock SPRUCE_FENCE = register("spruce_fence", new FenceBlock(Properties.of().flammable().strength(2f).sound(SoundType.WOOD)));
    public static final FenceGateBlock OAK_FENCE_GATE = register("oak_fence_gate", new FenceGateBlock(Properties.of().flammable().strength(2f).sound(SoundType.WOOD)));
    public static final StairBlock SPRUCE_STAIRS = register("spruce_stairs", new StairBlock(Properties.of().flammable().strength(2f).sound(SoundType.WOOD)));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(Properties.of().strength(2.5f).sound(SoundType.WOOD)));
    public static final ChestBlock CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5f).sound(SoundType.WOOD)));
    public static final BarrelBlock BARREL = register("barrel", new BarrelBlock(Properties.of().strength(2.5f).sound(SoundType.WOOD)));
    public static final CampfireBlock CAMPFIRE = register("campfire", new CampfireBlock(Properties.of().strength(2f).sound(SoundType.WOOD)));
    public static final LanternBlock LANTERN = register("lantern", new LanternBlock(Properties.of().strength(3.5f).requiresCorrectToolForDrops().sound(SoundType.METAL)));
    public static final BedBlock RED_BED = register("red_bed", new BedBlock(Properties.of().strength(0.2f).sound(SoundType.WOOD)));
    public static final BedBlock WHITE_BED = register("white_bed", new BedBlock(Properties.of().strength(0.2f).sound(SoundType.WOOD)));
    public static final BedBlock BLACK_BED = register("black_bed", new BedBlock(Properties.of().strength(0.2f).sound(SoundType.WOOD)));
    public static final Block RED_WOOL = register("red_wool", new Block(Properties.of().flammable().strength(0.8f).sound(SoundType.WOOL)));
    public static final Block BLACK_WOOL = register("black_wool", new Block(Properties.of().flammable().strength(0.8f).sound(SoundType.WOOL)));
    public static final Block BLACK_CARPET = register("black_carpet", new Block(Properties.of().flammable().strength(0.1f).sound(SoundType.WOOL).shape(0, 0, 0, 16, 1, 16)));
    public static final BannerBlock RED_BANNER = register("red_banner", new BannerBlock(Properties.of().strength(1f).sound(SoundType.WOOD)));

    private static <B extends Block> B register(String name, B block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
