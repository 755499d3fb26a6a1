/*
 * Entry point that the loader builds with the mod event bus and container. It registers the common
 * and client config files, routes both load and reload events to ToddConfig.onConfig, hands the
 * bus to ToddRegistry and Net, and then calls Scenes.register.
 */
package com.example.toddfang;

import com.example.toddfang.net.Net;
import com.example.toddfang.scene.Scenes;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;

import org.slf4j.Logger;

@Mod(ToddFangMod.MODID)
public class ToddFangMod {
    public static final String MODID = "toddfang";
    public static final Logger LOGGER = LogUtils.getLogger();

    public ToddFangMod(IEventBus modEventBus, ModContainer modContainer) {
        // Config in due file: comune e client.
        modContainer.registerConfig(ModConfig.Type.COMMON, ToddConfig.COMMON_SPEC, "toddfang-common.toml");
        modContainer.registerConfig(ModConfig.Type.CLIENT, ToddConfig.CLIENT_SPEC, "toddfang-client.toml");
        // Both events share one handler, and ToddConfig.onConfig itself filters them down to the
        // common spec.
        modEventBus.addListener(ModConfigEvent.Loading.class, ToddConfig::onConfig);
        modEventBus.addListener(ModConfigEvent.Reloading.class, ToddConfig::onConfig);
        ToddRegistry.init(modEventBus);
        modEventBus.addListener(Net::register);
        Scenes.register();
        LOGGER.info("[Todd] Todd Fang 4 caricato. Long live Vollachia.");
    }
}
