// Stand-in for Minecraft's Registry: ids to values and back, in registration order.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.IdentityHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    /** defaultId, when set, is what get() hands back for an unknown id (as for items: air). */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.registerForHolder(id, value);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.location(), value);
    }

    private Holder.Reference<T> registerForHolder(ResourceLocation id, T value) {
        // No freeze is modelled, so registering works at any time, while Minecraft's registry
        // throws once frozen.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        Holder.Reference<T> h = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, h);
        byValue.put(value, h);
        return h;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public T get(ResourceLocation id) {
        Holder.Reference<T> h = id == null ? null : byId.get(id);
        if (h == null && defaultId != null) h = byId.get(defaultId);
        return h == null ? null : h.value();
    }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h.key().location() : defaultId;
    }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    /**
     * The live key set is handed out unwrapped, so removing from it drops entries; Minecraft's
     * keySet is unmodifiable.
     */
    public Set<ResourceLocation> keySet() { return byId.keySet(); }

    /** The holder of a registered value, or the exception the game throws for an unregistered one. */
    public Holder.Reference<T> wrapAsHolder(T value) {
        Holder.Reference<T> h = byValue.get(value);
        if (h == null) throw new IllegalStateException("Unregistered value " + value + " in " + key.location());
        return h;
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> id) {
        Holder.Reference<T> h = byId.get(id.location());
        if (h == null) throw new IllegalStateException("Missing key in " + key.location() + ": " + id.location());
        return h;
    }

    @Override public Iterator<T> iterator() { return byId.values().stream().map(Holder::value).iterator(); }
}
