// Stand-in for Minecraft's TagKey: a named tag of one registry; its members come from the small tables in *Tags.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<ResourceLocation>> MEMBERS = new HashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** A vanilla tag with its members (vanilla ids, without namespace). */
    static <T> TagKey<T> table(ResourceKey<? extends Registry<T>> registry, String name, String... members) {
        return table(registry, ResourceLocation.withDefaultNamespace(name), members);
    }

    /** A tag of any namespace (as NeoForge's c: tags) whose members are vanilla ids. */
    public static <T> TagKey<T> table(ResourceKey<? extends Registry<T>> registry, ResourceLocation name, String... members) {
        TagKey<T> t = create(registry, name);
        Set<ResourceLocation> set = MEMBERS.computeIfAbsent(t, k -> new HashSet<>());
        for (String m : members) set.add(ResourceLocation.withDefaultNamespace(m));
        return t;
    }

    /** True when the entry with this id is in the tag. */
    public boolean has(ResourceLocation id) {
        Set<ResourceLocation> set = MEMBERS.get(this);
        return set != null && set.contains(id);
    }
}
