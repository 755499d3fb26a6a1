/*
 * Stand-in for Minecraft's AttributeSupplier: the base values an entity type starts with.
 */
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

/**
 * Its builder stays usable after build, unlike the game's, which rejects later additions.
 */
public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> base;

    AttributeSupplier(Map<Holder<Attribute>, Double> base) { this.base = base; }

    public static Builder builder() { return new Builder(); }
    Map<Holder<Attribute>, Double> values() { return base; }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> base = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> a) { return add(a, a.value().getDefaultValue()); }
        public Builder add(Holder<Attribute> a, double value) { base.put(a, value); return this; }
        public AttributeSupplier build() { return new AttributeSupplier(new LinkedHashMap<>(base)); }
    }
}
