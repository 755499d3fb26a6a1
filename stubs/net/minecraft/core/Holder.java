// Stand-in for Minecraft's Holder: a registry entry (Reference) or a bare value (Direct).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> { }

    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }
        @Override public T value() { return value; }
        /** Membership comes from the tag's table of vanilla members. */
        public boolean is(TagKey<T> tag) { return tag.has(key.location()); }
        /** Equal to any holder of the same key (a mod's DeferredHolder too), so either finds the other in a map. */
        @Override public boolean equals(Object o) {
            if (o instanceof Reference<?> r) return r.key.equals(key);
            return o instanceof Holder<?> h && !(h instanceof Direct<?>) && h.equals(this);
        }
        @Override public int hashCode() { return key.hashCode(); }
        @Override public String toString() { return "Reference{" + key + "}"; }
    }
}
