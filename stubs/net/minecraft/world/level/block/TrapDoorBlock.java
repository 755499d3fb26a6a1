// Stand-in for Minecraft's TrapDoorBlock: a floor hatch that opens against its facing side.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

public class TrapDoorBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    public TrapDoorBlock(Properties properties) {
        super(properties.noOcclusion(), FACING, Direction.NORTH, OPEN, false);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state) {
        // A closed trapdoor always lies at the bottom; the game's half property, which can put it
        // at the top, is absent.
        return state.getValue(OPEN) ? DoorBlock.slab(state.getValue(FACING)) : box(0, 0, 0, 16, 3, 16);
    }
}
