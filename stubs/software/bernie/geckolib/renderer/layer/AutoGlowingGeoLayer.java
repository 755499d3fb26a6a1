/*
 * Stand-in for GeckoLib's AutoGlowingGeoLayer: re-renders the model full-bright with the
 * texture's "_glowmask" twin.
 */
package software.bernie.geckolib.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class AutoGlowingGeoLayer<T extends Entity & GeoAnimatable> extends GeoRenderLayer<T> {
    public AutoGlowingGeoLayer(GeoEntityRenderer<T> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack pose, T animatable, BakedGeoModel model, RenderType type, MultiBufferSource buffers,
                       VertexConsumer buffer, float partialTick, int light, int overlay) {
        ResourceLocation tex = getRenderer().getTextureLocation(animatable);
        ResourceLocation glow = ResourceLocation.fromNamespaceAndPath(tex.getNamespace(),
                tex.getPath().replace(".png", "_glowmask.png"));
        // This stub always uses the eyes render type. GeckoLib picks a different render type for
        // invisible or outline-glowing entities.
        RenderType glowType = RenderType.eyes(glow);
        getRenderer().reRender(model, pose, buffers, animatable, glowType, buffers.getBuffer(glowType), partialTick,
                0xF00000, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
    }
}
