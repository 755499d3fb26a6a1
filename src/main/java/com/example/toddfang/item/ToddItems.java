/*
 * Declares the mod's deferred registers and every holder in them: sound events, two effects,
 * items, shared food values and a creative tab. Each static holder is added to its register when
 * the class loads, but its object is built from the supplier only later. init must hand all four
 * registers to the mod event bus before registration runs, and get() on a holder works only after
 * that. The tab icon and display list are lambdas so that they resolve their holders late enough.
 */
package com.example.toddfang.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registrations under namespace "toddfang": effects, the Todd sound events,
 * items and the creative tab.
 */
public final class ToddItems {
    /**
     * All four registers share the "toddfang" namespace, so every id below becomes
     * toddfang:<name>.
     */
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(BuiltInRegistries.MOB_EFFECT, "toddfang");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, "toddfang");
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "toddfang");
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "toddfang");

    /**
     * The sound's location repeats its registry name, and variable range lets its audible distance
     * scale with the playback volume.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> AXE_GUY = SOUNDS.register("todd.axeguy",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("toddfang", "todd.axeguy")));

    public static final DeferredHolder<SoundEvent, SoundEvent> HEYYOU_SHORT = SOUNDS.register("todd.heyyou_short",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("toddfang", "todd.heyyou_short")));

    public static final DeferredHolder<MobEffect, MobEffect> BLEED = EFFECTS.register("bleed", BleedEffect::new);
    public static final DeferredHolder<MobEffect, MobEffect> DROWSY = EFFECTS.register("drowsy", DrowsyEffect::new);

    /**
     * DogCollarItem.forDog depends on this holder to build named collar stacks, and collars stack
     * to 16.
     */
    public static final DeferredHolder<Item, Item> DOG_COLLAR = ITEMS.register("dog_collar",
            () -> new DogCollarItem(new Item.Properties().stacksTo(16)));

    /**
     * An anonymous Item subclass, rare and limited to one per stack, whose only change is a single
     * fixed gray italic tooltip line.
     */
    public static final DeferredHolder<Item, Item> KATYA_TIE = ITEMS.register("katya_hair_tie",
            () -> new Item(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)) {
                @Override
                public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
                    tip.add(Component.literal("A simple blue hair tie. Well-worn, well-loved.")
                            .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
                }
            });

    /**
     * Shared food values, each built once and reused by the item supplier that follows it.
     */
    private static final FoodProperties BREAD_FOOD = new FoodProperties.Builder().nutrition(5).saturationModifier(0.6f).build();
    private static final FoodProperties BEEF_FOOD = new FoodProperties.Builder().nutrition(8).saturationModifier(0.8f).build();
    private static final FoodProperties APPLE_FOOD = new FoodProperties.Builder().nutrition(4).saturationModifier(0.3f).build();

    /**
     * The effect is passed as a supplier, so it is looked up only when TaintedFoodItem asks for it
     * and not while this class initialises.
     */
    public static final DeferredHolder<Item, Item> TAINTED_BREAD = ITEMS.register("tainted_bread",
            () -> new TaintedFoodItem(new Item.Properties().food(BREAD_FOOD), () -> MobEffects.POISON, 600, 3));

    public static final DeferredHolder<Item, Item> TAINTED_BEEF = ITEMS.register("tainted_beef",
            () -> new TaintedFoodItem(new Item.Properties().food(BEEF_FOOD), () -> MobEffects.WITHER, 160, 0));

    public static final DeferredHolder<Item, Item> TAINTED_APPLE = ITEMS.register("tainted_apple",
            () -> new TaintedFoodItem(new Item.Properties().food(APPLE_FOOD), () -> MobEffects.CONFUSION, 280, 0));

    /**
     * An iron-tier axe whose attributes come from createAttributes with 6.0 attack damage and -3.1
     * attack speed.
     */
    public static final DeferredHolder<Item, Item> TODD_AXE = ITEMS.register("todd_axe",
            () -> new AxeItem(Tiers.IRON,
                    new Item.Properties().attributes(AxeItem.createAttributes(Tiers.IRON, 6.0f, -3.1f))));

    public static final DeferredHolder<Item, Item> TODD_KNIFE = ITEMS.register("todd_knife",
            () -> new Item(new Item.Properties().stacksTo(16)));

    /**
     * The tab lists items in the order they are accepted below and uses the collar as its icon.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("todd_fang",
            () -> CreativeModeTab.builder()
                    .title(Component.literal("Todd Fang"))
                    .icon(() -> new ItemStack(DOG_COLLAR.get()))
                    .displayItems((params, output) -> {
                        output.accept(TODD_AXE.get());
                        output.accept(TODD_KNIFE.get());
                        output.accept(DOG_COLLAR.get());
                        output.accept(KATYA_TIE.get());
                        output.accept(TAINTED_BREAD.get());
                        output.accept(TAINTED_BEEF.get());
                        output.accept(TAINTED_APPLE.get());
                    }).build());

    /**
     * Must run once during mod construction with the mod event bus, because the holders above
     * resolve only after these registers have fired.
     */
    public static void init(IEventBus modBus) {
        EFFECTS.register(modBus);
        ITEMS.register(modBus);
        SOUNDS.register(modBus);
        TABS.register(modBus);
    }

    private ToddItems() {}
}
