/*
 * Stand-in for NeoForge's DeferredRegister: collects a mod's entries for one registry; when the
 * registry's RegisterEvent fires on the mod bus, each entry's supplier is called, the value is
 * registered under namespace:name and its DeferredHolder is bound.
 */
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> key, String namespace) {
        this.key = key;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry.key(), namespace);
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) {
        return new DeferredRegister<>(key, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> sup) {
        DeferredHolder<T, I> holder = new DeferredHolder<>(key, ResourceLocation.fromNamespaceAndPath(namespace, name));
        // A name registered twice replaces the earlier supplier in this stub, while NeoForge's
        // DeferredRegister throws on a duplicate name.
        entries.put(holder, sup);
        return holder;
    }

    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, this::addEntries);
    }

    private void addEntries(RegisterEvent e) {
        entries.forEach((holder, sup) -> e.register(key, holder.getId(), () -> bind(holder, sup)));
    }

    @SuppressWarnings("unchecked")
    private static <T, I extends T> T bind(DeferredHolder<T, I> holder, Supplier<? extends T> sup) {
        return holder.bind((I) sup.get());
    }
}
