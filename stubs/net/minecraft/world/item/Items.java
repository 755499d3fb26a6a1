// Stand-in for Minecraft's Items: the vanilla items the mod names (and a few handed out by /give), registered under
// their vanilla ids.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;

public final class Items {
    public static final Item AIR = reg("air", new Item(new Item.Properties()));
    /**
     * Block items such as this are plain Items here, where the game registers BlockItems that
     * place their block.
     */
    public static final Item DIRT = reg("dirt");
    public static final Item COBBLESTONE = reg("cobblestone");
    public static final Item SPRUCE_LOG = reg("spruce_log");
    public static final Item SPRUCE_PLANKS = reg("spruce_planks");
    public static final Item SPRUCE_STAIRS = reg("spruce_stairs");
    public static final Item SPRUCE_FENCE = reg("spruce_fence");
    public static final Item WHITE_WOOL = reg("white_wool");
    public static final Item RED_WOOL = reg("red_wool");
    public static final Item BLACK_WOOL = reg("black_wool");
    public static final Item BLACK_CARPET = reg("black_carpet");
    public static final Item BLACK_BED = reg("black_bed", new Item(new Item.Properties().stacksTo(1)));
    public static final Item RED_BANNER = reg("red_banner", new Item(new Item.Properties().stacksTo(16)));
    public static final Item CHEST = reg("chest");
    public static final Item BARREL = reg("barrel");
    public static final Item CRAFTING_TABLE = reg("crafting_table");
    public static final Item CAMPFIRE = reg("campfire");
    public static final Item TORCH = reg("torch");
    public static final Item LANTERN = reg("lantern");
    public static final Item ANCIENT_DEBRIS = reg("ancient_debris");
    public static final Item DIAMOND_BLOCK = reg("diamond_block");
    public static final Item GOLD_BLOCK = reg("gold_block");
    public static final Item EMERALD_BLOCK = reg("emerald_block");
    public static final Item STICK = reg("stick");
    public static final Item COAL = reg("coal");
    public static final Item RAW_IRON = reg("raw_iron");
    public static final Item GOLD_INGOT = reg("gold_ingot");
    public static final Item DIAMOND = reg("diamond");
    public static final Item EMERALD = reg("emerald");
    public static final Item NETHERITE_SCRAP = reg("netherite_scrap");
    public static final Item NETHERITE_INGOT = reg("netherite_ingot");
    public static final Item IRON_SHOVEL = reg("iron_shovel", new ShovelItem(Tiers.IRON, tool(Tiers.IRON, 1.5f, -3f)));
    public static final Item IRON_PICKAXE = reg("iron_pickaxe", new PickaxeItem(Tiers.IRON, tool(Tiers.IRON, 1f, -2.8f)));
    public static final Item DIAMOND_PICKAXE = reg("diamond_pickaxe", new PickaxeItem(Tiers.DIAMOND, tool(Tiers.DIAMOND, 1f, -2.8f)));
    public static final Item NETHERITE_PICKAXE = reg("netherite_pickaxe", new PickaxeItem(Tiers.NETHERITE, tool(Tiers.NETHERITE, 1f, -2.8f)));
    public static final Item DIAMOND_SWORD = reg("diamond_sword", new SwordItem(Tiers.DIAMOND, tool(Tiers.DIAMOND, 3f, -2.4f)));
    public static final Item NETHERITE_SWORD = reg("netherite_sword", new SwordItem(Tiers.NETHERITE, tool(Tiers.NETHERITE, 3f, -2.4f)));
    /**
     * Shears, shield, fishing rod and flint and steel are plain Items with durability here; the
     * game gives each its own Item class with its use behaviour.
     */
    public static final Item SHEARS = reg("shears", new Item(new Item.Properties().durability(238)));
    public static final Item SHIELD = reg("shield", new Item(new Item.Properties().durability(336)));
    public static final Item FISHING_ROD = reg("fishing_rod", new Item(new Item.Properties().durability(64)));
    public static final Item FLINT_AND_STEEL = reg("flint_and_steel", new Item(new Item.Properties().durability(64)));
    public static final Item MILK_BUCKET = reg("milk_bucket", new Item(new Item.Properties().stacksTo(1)) {
        @Override public ItemStack finishUsingItem(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity entity) {
            entity.removeAllEffects(); // drinking milk clears every effect
            // Unlike the game, the stack just shrinks and no empty bucket comes back, and effects
            // are cleared on client and server alike.
            stack.shrink(1);
            return stack;
        }
    });
    public static final Item TOTEM_OF_UNDYING = reg("totem_of_undying", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    public static final Item BEEF = food("beef", 3, 0.3f);
    public static final Item COOKED_BEEF = food("cooked_beef", 8, 0.8f);
    public static final Item PORKCHOP = food("porkchop", 3, 0.3f);
    public static final Item COOKED_PORKCHOP = food("cooked_porkchop", 8, 0.8f);
    public static final Item MUTTON = food("mutton", 2, 0.3f);
    public static final Item COOKED_MUTTON = food("cooked_mutton", 6, 0.8f);
    /**
     * The game's raw chicken also has a 30% chance of giving Hunger, which this food lacks.
     */
    public static final Item CHICKEN = food("chicken", 2, 0.3f);
    public static final Item COOKED_CHICKEN = food("cooked_chicken", 6, 0.6f);
    public static final Item RABBIT = food("rabbit", 3, 0.3f);
    public static final Item COOKED_RABBIT = food("cooked_rabbit", 5, 0.6f);
    public static final Item COD = food("cod", 2, 0.1f);
    public static final Item COOKED_COD = food("cooked_cod", 5, 0.6f);

    static {
        // Items handed to the player by /give that the mod never names.
        food("bread", 5, 0.6f);
        food("apple", 4, 0.3f);
        reg("iron_sword", new SwordItem(Tiers.IRON, tool(Tiers.IRON, 3f, -2.4f)));
        reg("bow", new BowItem(new Item.Properties().durability(384)));
        reg("crossbow", new CrossbowItem(new Item.Properties().durability(465)));
        reg("trident", new TridentItem(new Item.Properties().durability(250)));
        // Armour for /item replace (the gear Todd sizes up).
        String[] names = {"iron", "diamond", "netherite"};
        var materials = java.util.List.of(ArmorMaterials.IRON, ArmorMaterials.DIAMOND, ArmorMaterials.NETHERITE);
        for (int i = 0; i < names.length; i++)
            for (ArmorItem.Type t : ArmorItem.Type.values()) reg(names[i] + "_" + t.getName(), new ArmorItem(materials.get(i), t, new Item.Properties()));
        reg("white_bed", new Item(new Item.Properties().stacksTo(1)));
        reg("oak_log");
        reg("oak_door");
    }

    private static Item.Properties tool(Tier tier, float damage, float speed) {
        return new Item.Properties().attributes(DiggerItem.createAttributes(tier, damage, speed));
    }

    private static Item food(String id, int nutrition, float saturation) {
        return reg(id, new Item(new Item.Properties().food(new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturation).build())));
    }

    private static Item reg(String id) { return reg(id, new Item(new Item.Properties())); }

    private static Item reg(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }

    private Items() {}
}
