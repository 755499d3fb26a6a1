// Stand-in for Minecraft's FluidState: the fluid in a block space (always a source here).
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public class FluidState {
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    public boolean isEmpty() { return type == Fluids.EMPTY; }
    /** A source block's surface height within its cell. */
    public float getOwnHeight() { return isEmpty() ? 0f : 8f / 9f; }
    public boolean is(Fluid fluid) { return type == fluid; }
    public boolean is(TagKey<Fluid> tag) { return tag.has(BuiltInRegistries.FLUID.getKey(type)); }
}
