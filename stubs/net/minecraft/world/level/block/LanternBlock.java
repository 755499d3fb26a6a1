// Stand-in for Minecraft's LanternBlock: a small lit block, standing or hanging.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LanternBlock extends Block {
    public static final BooleanProperty HANGING = BlockStateProperties.HANGING;

    public LanternBlock(Properties properties) {
        super(properties.lightLevel(s -> 15).shape(5, 0, 5, 11, 9, 11), HANGING, false);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state) {
        // One box for each pose, where the game's lantern shape is a body plus a narrower cap.
        return state.getValue(HANGING) ? box(5, 1, 5, 11, 10, 11) : super.getCollisionShape(state);
    }
}
