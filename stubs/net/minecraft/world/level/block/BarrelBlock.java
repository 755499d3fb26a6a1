// Stand-in for Minecraft's BarrelBlock: a container block with a block entity.
package net.minecraft.world.level.block;

public class BarrelBlock extends Block implements EntityBlock {
    public BarrelBlock(Properties properties) {
        super(properties);
    }
}
