/*
 * Registers the mod's client-only rendering on the mod event bus. It sets up renderers for the two
 * entity types and adds a RunLimbsLayer to every player renderer for each skin model. It also
 * registers client extensions that keep the drowsy effect off screen.
 */
package com.example.toddfang.client;

import com.example.toddfang.ToddRegistry;
import com.example.toddfang.item.ToddItems;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * Client-only registration: entity renderers, the run-limb layer on player
 * renderers, and the client extensions of the drowsy effect.
 */
@EventBusSubscriber(modid = "toddfang", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ToddClientSetup {

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ToddRegistry.TODD.get(), ToddRenderer::new);
        event.registerEntityRenderer(ToddRegistry.KNIFE.get(), ToddKnifeRenderer::new);
    }

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Loops over every player skin model, so each player renderer gets the layer once;
        // renderers that are not a PlayerRenderer are skipped and get no run-limb layer.
        for (PlayerSkin.Model model : event.getSkins()) {
            var renderer = event.getSkin(model);
            if (renderer instanceof PlayerRenderer pr) {
                pr.addLayer(new RunLimbsLayer(pr));
            }
        }
    }

    /**
     * Drowsy is hidden from both the inventory and the HUD effect list.
     */
    @SubscribeEvent
    public static void onExtensions(RegisterClientExtensionsEvent event) {
        // Both methods return false for every instance, whatever its amplifier or duration, so no
        // strength of the effect ever shows.
        event.registerMobEffect(new IClientMobEffectExtensions() {
            @Override public boolean isVisibleInInventory(MobEffectInstance e) { return false; }
            @Override public boolean isVisibleInGui(MobEffectInstance e) { return false; }
        }, ToddItems.DROWSY);
    }

    private ToddClientSetup() {}
}
