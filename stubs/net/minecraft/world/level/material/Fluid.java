// Stand-in for Minecraft's Fluid: a kind of fluid (registered in Fluids), with its source state.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState state = new FluidState(this);

    public FluidState defaultFluidState() { return state; }
}
