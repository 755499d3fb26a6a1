// Stand-in for Minecraft's BannerBlockEntity: a banner's block entity; its pattern layers live in its components.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BannerBlockEntity extends BlockEntity {
    public BannerBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
