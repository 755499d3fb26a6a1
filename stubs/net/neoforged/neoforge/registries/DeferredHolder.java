/*
 * Stand-in for NeoForge's DeferredHolder: a registry entry known by key now and bound to its value
 * when its registry fires. Equal to any holder of the same key, as the registry's own reference.
 */
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    @Nullable
    private T value;

    DeferredHolder(ResourceKey<? extends Registry<R>> registry, ResourceLocation id) { this.key = ResourceKey.create(registry, id); }

    T bind(T value) {
        this.value = value;
        return value;
    }

    public ResourceLocation getId() { return key.location(); }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return value;
    }

    @Override
    public R value() { return get(); }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof DeferredHolder<?, ?> d && d.key.equals(key)
                || o instanceof Holder.Reference<?> r && r.key().equals(key);
    }

    @Override
    public int hashCode() { return key.hashCode(); }
}
