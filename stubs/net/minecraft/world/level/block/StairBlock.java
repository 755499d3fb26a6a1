// Stand-in for Minecraft's StairBlock: a bottom half slab with a step on its facing side.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class StairBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public StairBlock(Properties properties) {
        // Only bottom straight stairs: the game's half, shape and waterlogged properties are
        // absent here.
        super(properties.noOcclusion(), FACING, Direction.NORTH);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state) {
        VoxelShape step = switch (state.getValue(FACING)) {
            case NORTH -> box(0, 8, 0, 16, 16, 8);
            case SOUTH -> box(0, 8, 8, 16, 16, 16);
            case WEST -> box(0, 8, 0, 8, 16, 16);
            default -> box(8, 8, 0, 16, 16, 16);
        };
        return Shapes.or(box(0, 0, 0, 16, 8, 16), step);
    }
}
