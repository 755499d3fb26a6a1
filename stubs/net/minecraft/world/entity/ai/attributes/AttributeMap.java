/*
 * Stand-in for Minecraft's AttributeMap: one entity's attribute instances, made from its type's
 * supplier; an attribute the type lacks has no instance.
 */
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        supplier.values().forEach((a, v) -> instances.put(a, new AttributeInstance(a, v)));
    }

    @Nullable public AttributeInstance getInstance(Holder<Attribute> a) { return instances.get(a); }
    public double getValue(Holder<Attribute> a) { AttributeInstance i = instances.get(a); return i == null ? a.value().getDefaultValue() : i.getValue(); }
    public double getBaseValue(Holder<Attribute> a) { AttributeInstance i = instances.get(a); return i == null ? a.value().getDefaultValue() : i.getBaseValue(); }
}
