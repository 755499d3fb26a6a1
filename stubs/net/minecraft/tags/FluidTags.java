// Stand-in for Minecraft's FluidTags: water and lava with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> WATER = TagKey.table(Registries.FLUID, "water", "water", "flowing_water");
    public static final TagKey<Fluid> LAVA = TagKey.table(Registries.FLUID, "lava", "lava", "flowing_lava");

    private FluidTags() {}
}
