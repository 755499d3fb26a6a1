/*
 * Keeps the helper's inventory as item counts in insertion order, plus use counters for the
 * pickaxe and the shovel and a flag for the one-time starting kit. Recipe-level callers work with
 * short names: have, use and give turn a name into either a tag family or one concrete item, and
 * craft checks every input, consumes them and then adds the output. dug records the drops of each
 * mined block and counts one use of the tool, worn and mend read and reset those counters, and
 * save/load round-trip the whole state through NBT.
 */
package com.example.toddfang.world;

import com.example.toddfang.mind.Crafts;
import com.example.toddfang.todd.Todd;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 助手的物资——一个简单的背包:物品计数,外加镐/铲的使用次数。
 * 镐或铲用满 {@value #TOOL_LIFE} 次就算"坏了",需要修补。
 **/
public final class Stock {

    /** 一把镐/铲用多少次算用坏。**/
    public static final int TOOL_LIFE = 250;

    /**
     * Insertion order decides which kinds take(tag) draws from first and the order describe()
     * lists them; take removes a key once its count reaches exactly zero.
     */
    private final Map<Item, Integer> items = new LinkedHashMap<>();
    private int pickUses;
    private int shovelUses;
    /**
     * Saved and loaded with the rest, so the starting kit is handed out once per saved stock
     * rather than once per session.
     */
    private boolean packed;

    /** 首次打包初始物资:羊毛、绿宝石、煤。只一次。**/
    public void pack() {
        if (packed) return;
        packed = true;
        add(Items.RED_WOOL, 8);
        add(Items.BLACK_WOOL, 8);
        add(Items.EMERALD, 6);
        add(Items.COAL, 2);
    }

    public void add(ItemStack s) {
        if (!s.isEmpty()) add(s.getItem(), s.getCount());
    }

    public void add(Item i, int n) {
        // An absent key is stored as n, otherwise summed: adding 3 red wool to 8 gives 11.
        items.merge(i, n, Integer::sum);
    }

    public int count(Item i) {
        return items.getOrDefault(i, 0);
    }

    public boolean take(Item i, int n) {
        int have = count(i);
        // A shortfall returns false with nothing deducted; a request for 0 of anything always
        // succeeds.
        if (have < n) return false;
        if (have == n) items.remove(i); else items.put(i, have - n);
        return true;
    }

    /** 某材质族(任意木板/原木/羊毛...)的总数——按标签计数,不分具体哪种。**/
    public int count(TagKey<Item> tag) {
        int n = 0;
        for (Map.Entry<Item, Integer> e : items.entrySet()) {
            // Tag membership via the registry holder, so red and black wool both count toward
            // WOOL.
            if (e.getKey().builtInRegistryHolder().is(tag)) n += e.getValue();
        }
        return n;
    }

    /** 从该族里扣 n 件(可跨多种物品凑);够则返回 true,不够则一件不扣。遍历的是键的快照。**/
    public boolean take(TagKey<Item> tag, int n) {
        // Checking the family total first makes the deduction all-or-nothing: the loop only runs
        // when it can cover n.
        if (count(tag) < n) return false;
        int left = n;
        // Keys are copied to an array because take(Item) may remove entries mid-loop. With 8 red
        // and 8 black wool, taking 10 wool drains red (removing it) and then takes 2 black,
        // leaving 6 black.
        for (Item i : items.keySet().toArray(new Item[0])) {
            if (left == 0) break;
            if (i.builtInRegistryHolder().is(tag)) {
                int t = Math.min(left, count(i));
                take(i, t);
                left -= t;
            }
        }
        return true;
    }

    /** 是否带着任何羊毛——按 WOOL 标签判,不限颜色。**/
    public boolean hasWool() {
        return count(net.minecraft.tags.ItemTags.WOOL) > 0;
    }

    /* ===== 物品命名 → 具体 Item;未知名字抛异常。===== */
    private static Item item(String name) {
        // Every non-family name used by have, use, give and craft passes through here, so an
        // unknown recipe name fails with an exception instead of counting as zero.
        return switch (name) {
            case "planks" -> Items.SPRUCE_PLANKS;
            case "stick" -> Items.STICK;
            case "table" -> Items.CRAFTING_TABLE;
            case "fence" -> Items.SPRUCE_FENCE;
            case "stairs" -> Items.SPRUCE_STAIRS;
            case "chest" -> Items.CHEST;
            case "barrel" -> Items.BARREL;
            case "bed" -> Items.BLACK_BED;
            case "carpet" -> Items.BLACK_CARPET;
            case "banner" -> Items.RED_BANNER;
            case "torch" -> Items.TORCH;
            case "campfire" -> Items.CAMPFIRE;
            case "lantern" -> Items.LANTERN;
            case "coal" -> Items.COAL;
            case "iron" -> Items.RAW_IRON;
            case "cobble" -> Items.COBBLESTONE;
            case "log" -> Items.SPRUCE_LOG;
            case "wool" -> Items.WHITE_WOOL;
            default -> throw new IllegalArgumentException(name);
        };
    }

    /** 材质族 → 物品标签:用料按"任一木板/任一原木/任一羊毛"计。
     *  返 null = 该输入是具体物品,走精确 item() 路径。**/
    private static @Nullable TagKey<Item> family(String name) {
        return switch (name) {
            case "planks" -> net.minecraft.tags.ItemTags.PLANKS;
            case "log" -> net.minecraft.tags.ItemTags.LOGS;
            case "wool" -> net.minecraft.tags.ItemTags.WOOL;
            default -> null;
        };
    }

    /** 还剩多少——材质族按族总数(任意种),具体物品按该品。**/
    public int have(String name) {
        TagKey<Item> f = family(name);
        // have("wool") sums every wool colour, while have("iron") counts raw iron only.
        return f != null ? count(f) : count(item(name));
    }

    /** 从背包扣;材质族扣任意种。**/
    public boolean use(String name, int n) {
        TagKey<Item> f = family(name);
        return f != null ? take(f, n) : take(item(name), n);
    }

    /** 往背包加一件命了名的物品。加的是 item(name)——材质族也收成该名对应的具体物品。**/
    public void give(String name, int n) {
        // give("planks", 4) stores spruce planks specifically, even though use("planks") accepts
        // any plank.
        add(item(name), n);
    }

    /** 有料就地合成一样东西;材料不够返回 false。**/
    public boolean craft(String name) {
        Crafts.Recipe r = Crafts.recipe(name);
        // All inputs are checked before any is consumed, so a failed craft leaves the stock
        // unchanged.
        for (Map.Entry<String, Integer> in : r.in().entrySet())
            if (have(in.getKey()) < in.getValue()) return false;
        r.in().forEach(this::use);
        // The output count comes from the recipe's makes(), not from one.
        give(name, r.makes());
        return true;
    }

    /* ===== 耐久:挖方后记一次,用满就"坏了" ===== */

    /**
     * 挖掉一块方块后记物资:把它按所用工具会掉的东西记入背包,
     * 并按所用的是镐还是铲计一次使用。**/
    public void dug(ServerLevel level, BlockPos pos, BlockState st, Todd todd, ItemStack tool) {
        // Drops are computed from the block's loot with its block entity, Todd as the breaker and
        // the given tool, so what is recorded depends on that tool.
        for (ItemStack drop : Block.getDrops(st, level, pos,
                level.getBlockEntity(pos), todd, tool)) {
            add(drop);
        }
        // Any other tool still records drops but counts no use.
        if (tool.getItem() instanceof PickaxeItem) pickUses++;
        else if (tool.getItem() instanceof ShovelItem) shovelUses++;
    }

    /** 镐或铲用坏了。**/
    public boolean worn() {
        return pickUses >= TOOL_LIFE || shovelUses >= TOOL_LIFE;
    }

    /** 坏了且材料够自己修补。**/
    public boolean canMend() {
        return worn() && count(ItemTags.LOGS) >= 1 && count(Items.COBBLESTONE) >= 2;
    }

    /** 用 1 原木 + 2 圆石修补工具,使用次数清零;料不够返回 false。**/
    public boolean mend() {
        // worn() is not checked here, so mending works at any time and resets both counters even
        // if only one tool was worn.
        if (count(ItemTags.LOGS) >= 1 && count(Items.COBBLESTONE) >= 2) {
            take(ItemTags.LOGS, 1);
            take(Items.COBBLESTONE, 2);
            pickUses = shovelUses = 0;
            return true;
        }
        return false;
    }

    /* ===== 持久化 ===== */

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        CompoundTag it = new CompoundTag();
        // Keys are full registry ids (namespace and path), so load can resolve them back to items.
        items.forEach((i, n) -> it.putInt(BuiltInRegistries.ITEM.getKey(i).toString(), n));
        t.put("items", it);
        t.putInt("pick", pickUses);
        t.putInt("shovel", shovelUses);
        t.putBoolean("packed", packed);
        return t;
    }

    public void load(CompoundTag t) {
        items.clear();
        CompoundTag it = t.getCompound("items");
        for (String k : it.getAllKeys()) {
            Item i = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(k));
            // Entries that resolve to air are dropped instead of being stored as a bogus item.
            if (i != Items.AIR) items.put(i, it.getInt(k));
        }
        // Missing keys read as 0 and false, so an empty tag yields a fresh, unpacked stock.
        pickUses = t.getInt("pick");
        shovelUses = t.getInt("shovel");
        packed = t.getBoolean("packed");
    }

    /** 可读的物资清单,附工具使用次数。**/
    public String describe() {
        StringBuilder s = new StringBuilder();
        // The separator is added only after the first entry, giving e.g. "8 red_wool, 6 emerald |
        // pickaxe 0/250, shovel 0/250".
        items.forEach((i, n) -> s.append(s.length() == 0 ? "" : ", ")
                .append(n).append(' ').append(BuiltInRegistries.ITEM.getKey(i).getPath()));
        return (s.length() == 0 ? "nothing" : s)
                + " | pickaxe " + pickUses + "/" + TOOL_LIFE
                + ", shovel " + shovelUses + "/" + TOOL_LIFE;
    }
}
