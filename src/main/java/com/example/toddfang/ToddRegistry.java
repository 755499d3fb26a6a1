/*
 * Registers the entity types for Todd and the knife, plus the spawn egg, through deferred
 * registers, attaches them to the mod bus in init, and supplies Todd's attributes when the game
 * asks for them. Holders such as TODD resolve only after the registry events have run. That is why
 * TODD.get() is called inside the attribute event, and the spawn egg receives the holder itself.
 */
package com.example.toddfang;

import com.example.toddfang.item.ToddItems;
import com.example.toddfang.todd.KnifeEntity;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.ToddGameRules;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registrazioni della mod: entità, item e attributi di Todd.
 */
public final class ToddRegistry {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, ToddFangMod.MODID);

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, ToddFangMod.MODID);

    /**
     * The hitbox is 0.6 blocks wide and 1.95 tall. The tracking range is counted in chunks, and
     * updateInterval 2 sends position updates every other tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Todd>> TODD = ENTITIES.register("todd_fang", () ->
            EntityType.Builder.of(Todd::new, MobCategory.MISC)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .build("todd_fang"));

    // Il coltello da lancio.
    public static final DeferredHolder<EntityType<?>, EntityType<KnifeEntity>> KNIFE =
            ENTITIES.register("todd_knife", () ->
                    EntityType.Builder.<KnifeEntity>of(KnifeEntity::new, MobCategory.MISC)
                            .sized(0.4F, 0.4F).clientTrackingRange(4).updateInterval(20)
                            .build("todd_knife"));

    /**
     * DeferredSpawnEggItem takes the TODD holder rather than the entity type, so the egg can be
     * built before the type is resolved. The two numbers are the egg's colours.
     */
    public static final DeferredHolder<Item, Item> TODD_SPAWN_EGG = ITEMS.register("todd_fang_spawn_egg", () ->
            new DeferredSpawnEggItem(TODD, 0xE8821E, 0x1A1414, new Item.Properties()));

    private ToddRegistry() {
    }

    /** Aggancia i registri al bus della mod, poi item e gamerule dei sottosistemi. */
    public static void init(IEventBus modEventBus) {
        // The registers are attached to the mod bus before ToddItems.init and the gamerules run.
        // They must be attached during mod construction for their entries to be registered at all.
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        ToddItems.init(modEventBus);
        ToddGameRules.init();
    }

    @EventBusSubscriber(modid = ToddFangMod.MODID, bus = EventBusSubscriber.Bus.MOD)
    public static final class BusEvents {
        @SubscribeEvent
        public static void onAttributes(EntityAttributeCreationEvent event) {
            // Every living entity type needs its attribute set supplied through this event, and
            // Todd.createAttributes builds the set for TODD.
            event.put(TODD.get(), Todd.createAttributes().build());
        }
    }
}
