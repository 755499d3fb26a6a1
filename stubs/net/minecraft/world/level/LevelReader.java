// Stand-in for Minecraft's LevelReader: a BlockGetter that also answers sky and height questions.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    int getHeight(Heightmap.Types type, int x, int z);

    boolean canSeeSky(BlockPos pos);
}
