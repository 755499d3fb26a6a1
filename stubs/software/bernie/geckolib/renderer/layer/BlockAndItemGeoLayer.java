/*
 * Stand-in for GeckoLib's BlockAndItemGeoLayer: asks, for each bone, which item stack (or block)
 * it holds, and renders the stack at the bone through the item renderer.
 */
package software.bernie.geckolib.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.BiFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.util.RenderUtil;

public class BlockAndItemGeoLayer<T extends Entity & GeoAnimatable> extends GeoRenderLayer<T> {
    private final BiFunction<GeoBone, T, ItemStack> stackForBone;
    private final BiFunction<GeoBone, T, BlockState> blockForBone;

    public BlockAndItemGeoLayer(GeoEntityRenderer<T> renderer, BiFunction<GeoBone, T, ItemStack> stackForBone,
                                BiFunction<GeoBone, T, BlockState> blockForBone) {
        super(renderer);
        this.stackForBone = stackForBone;
        this.blockForBone = blockForBone;
    }

    @Override
    public void renderForBone(PoseStack pose, T animatable, GeoBone bone, RenderType type, MultiBufferSource buffers,
                              VertexConsumer buffer, float partialTick, int light, int overlay) {
        ItemStack stack = stackForBone.apply(bone, animatable);
        BlockState block = blockForBone.apply(bone, animatable);
        if (stack == null && block == null) return;
        pose.pushPose();
        // Moves the pose only to the bone's pivot and leaves out its rotation, whereas GeckoLib
        // translates and rotates the pose to match the bone here.
        RenderUtil.translateToPivotPoint(pose, bone);
        if (stack != null) renderStackForBone(pose, bone, stack, animatable, buffers, partialTick, light, overlay);
        // a block would be drawn by the block renderer, which draws nothing here
        pose.popPose();
    }

    protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, T animatable) {
        return ItemDisplayContext.NONE;
    }

    protected void renderStackForBone(PoseStack pose, GeoBone bone, ItemStack stack, T animatable,
                                      MultiBufferSource buffers, float partialTick, int light, int overlay) {
        Minecraft.getInstance().getItemRenderer().renderStatic(stack, getTransformTypeForStack(bone, stack, animatable),
                light, overlay, pose, buffers, animatable.level(), animatable.getId());
    }
}
