// Stand-in for Minecraft's BaseFireBlock: fire, which has no collision and gives light.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class BaseFireBlock extends Block {
    public BaseFireBlock(Properties properties) {
        super(properties.noCollission().replaceable().lightLevel(s -> 15));
    }

    /** The fire to place at pos (soul fire is not modelled). */
    public static BlockState getState(BlockGetter level, BlockPos pos) { return Blocks.FIRE.defaultBlockState(); }

    /** Fire goes into an air space with a full block below it or a flammable neighbour. */
    public static boolean canBePlacedAt(Level level, BlockPos pos, Direction facing) {
        if (!level.getBlockState(pos).isAir()) return false;
        if (level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) return true;
        for (Direction d : Direction.values())
            if (level.getBlockState(pos.relative(d)).isFlammable(level, pos.relative(d), d.getOpposite())) return true;
        return false;
    }
}
