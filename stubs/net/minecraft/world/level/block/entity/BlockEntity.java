// Stand-in for Minecraft's BlockEntity: the extra data kept at a block (its level, position, state and components).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    protected Level level;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    private DataComponentMap components = DataComponentMap.EMPTY;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public void setLevel(Level level) { this.level = level; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { blockState = state; }
    public final void setComponents(DataComponentMap components) { this.components = components; }

    /** Sets the components and takes the ones kept in the block entity's own fields (a banner's patterns) into them; the stand-in's patches are empty. */
    public final void applyComponents(DataComponentMap components, DataComponentPatch patch) {
        this.components = components;
        applyImplicitComponents(components);
    }

    protected void applyImplicitComponents(DataComponentMap components) { }

    /** Would mark the data for saving; the stand-in level keeps block data in memory only. */
    public void setChanged() { }
}
