/*
 * Stand-in for FML's ModContainer: the loaded mod, its mod bus and its registered config files.
 * The start calls loadConfigs once after construction (and again with reload=true to re-read).
 */
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final IEventBus modBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(IEventBus modBus) { this.modBus = modBus; }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        configs.add(new ModConfig(spec, fileName));
    }

    /** Reads every config file from dir (written with defaults when absent) and posts Loading or Reloading. */
    public void loadConfigs(Path dir, boolean reload) {
        for (ModConfig c : configs) {
            c.getSpec().load(dir.resolve(c.getFileName()));
            modBus.post(reload ? new ModConfigEvent.Reloading(c) : new ModConfigEvent.Loading(c));
        }
    }
}
