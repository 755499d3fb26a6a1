// Stand-in for Minecraft's RegistryAccess: the built-in registries plus this world's data-driven ones.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BannerPatterns;

public class RegistryAccess {
    private final Map<ResourceLocation, Registry<?>> dynamic = new HashMap<>();

    /** The data-driven registries, filled with the vanilla entries the mod looks up. */
    public RegistryAccess() {
        Registry<BannerPattern> patterns = new Registry<>(Registries.BANNER_PATTERN, null);
        BannerPatterns.bootstrap(patterns);
        dynamic.put(Registries.BANNER_PATTERN.location(), patterns);
        // Only banner patterns and an empty damage-type registry are made here, unlike the game,
        // whose damage-type registry holds the vanilla damage types.
        dynamic.put(Registries.DAMAGE_TYPE.location(), new Registry<>(Registries.DAMAGE_TYPE, null));
    }

    @SuppressWarnings("unchecked")
    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<?> r = dynamic.get(key.location());
        if (r == null) r = BuiltInRegistries.REGISTRY.get(key.location());
        if (r == null) throw new IllegalStateException("Missing registry: " + key.location());
        return (Registry<E>) r;
    }
}
