// Stand-in for Minecraft's CampfireBlock: a low lit fire block whose block entity cooks food.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class CampfireBlock extends Block implements EntityBlock {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public CampfireBlock(Properties properties) {
        // Only lit is kept; the game's campfire also has signal fire, waterlogged and facing
        // properties.
        super(properties.shape(0, 0, 0, 16, 7, 16).lightLevel(s -> s.getValue(LIT) ? 15 : 0), LIT, true);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new CampfireBlockEntity(pos, state); }
}
