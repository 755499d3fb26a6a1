// Stand-in for Minecraft's RegistryAccess: the built-in registries plus this world's data-driven ones.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryAccess {
    private final Map<ResourceLocation, Registry<?>> dynamic = new HashMap<>();

    /** The data-driven registries start empty; the owners of their entries fill them. */
    public RegistryAccess() {
        dynamic.put(Registries.BANNER_PATTERN.location(), new Registry<>(Registries.BANNER_PATTERN, null));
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
