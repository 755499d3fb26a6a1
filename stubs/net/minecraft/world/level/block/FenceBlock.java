// Stand-in for Minecraft's FenceBlock: a 1.5-high post that connects to fences and full blocks beside it.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FenceBlock extends Block {
    private static final BooleanProperty[] SIDES = {BlockStateProperties.NORTH, BlockStateProperties.EAST,
            BlockStateProperties.SOUTH, BlockStateProperties.WEST};
    private static final VoxelShape[] ARMS = {box(6, 0, 0, 10, 24, 6), box(10, 0, 6, 16, 24, 10),
            box(6, 0, 10, 10, 24, 16), box(0, 0, 6, 6, 24, 10)};

    public FenceBlock(Properties properties) {
        super(properties.noOcclusion(), SIDES[0], false, SIDES[1], false, SIDES[2], false, SIDES[3], false);
    }

    private static int side(Direction d) {
        return switch (d) { case NORTH -> 0; case EAST -> 1; case SOUTH -> 2; default -> 3; };
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state) {
        List<VoxelShape> arms = new ArrayList<>();
        for (int i = 0; i < 4; i++) if (state.getValue(SIDES[i])) arms.add(ARMS[i]);
        return Shapes.or(box(6, 0, 6, 10, 24, 10), arms.toArray(VoxelShape[]::new));
    }

    @Override
    public BlockState updateShape(BlockState state, Direction dir, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        if (dir.getAxis() == Direction.Axis.Y) return state;
        // The game joins a gate only if it faces across this direction, and a fence only of its
        // own kind (wooden or not); here any fence, gate or full cube joins.
        boolean joins = neighbour.getBlock() instanceof FenceBlock || neighbour.getBlock() instanceof FenceGateBlock
                || neighbour.getBlock().isFullCube(neighbour);
        return state.setValue(SIDES[side(dir)], joins);
    }
}
