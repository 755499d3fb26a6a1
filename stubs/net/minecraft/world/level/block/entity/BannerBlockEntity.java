// Stand-in for Minecraft's BannerBlockEntity: a banner's block entity; its pattern layers are a field of its own, taken from applied components.
package net.minecraft.world.level.block.entity;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.level.block.state.BlockState;

public class BannerBlockEntity extends BlockEntity {
    private BannerPatternLayers patterns = new BannerPatternLayers(List.of());

    public BannerBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override
    protected void applyImplicitComponents(DataComponentMap components) {
        BannerPatternLayers layers = components.get(DataComponents.BANNER_PATTERNS);
        patterns = layers != null ? layers : new BannerPatternLayers(List.of());
    }

    public BannerPatternLayers getPatterns() { return patterns; }
}
