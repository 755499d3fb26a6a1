/*
 * Stand-in for GeckoLib's GeoEntityRenderer: each render runs the entity's controllers through
 * its model, then walks the baked bones (pivot and rotation applied, hidden bones skipped) and
 * the render layers; cubes themselves draw nothing.
 */
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtil;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
    protected final GeoModel<T> model;
    private final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    private float scaleWidth = 1f, scaleHeight = 1f;
    @Nullable protected T animatable;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    public GeoEntityRenderer<T> withScale(float scale) {
        scaleWidth = scaleHeight = scale;
        return this;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        renderLayers.add(layer);
        return this;
    }

    @Nullable
    public T getAnimatable() {
        return animatable;
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return model.getTextureResource(entity);
    }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        animatable = entity;
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(entity));
        model.handleAnimations(entity, entity.getId(), new AnimationState<>(entity, partialTick));
        RenderType type = RenderType.entityCutoutNoCull(getTextureLocation(entity));
        pose.pushPose();
        // Only the scale is applied here; GeckoLib's entity renderer also turns the model by the
        // entity's body yaw and applies death and other pose rotations before the bones.
        pose.scale(scaleWidth, scaleHeight, scaleWidth);
        // The overlay is always NO_OVERLAY in this stub, so there is no red hurt or death tint,
        // while GeckoLib packs the overlay from the entity's hurt and death state.
        actuallyRender(pose, entity, baked, type, buffers, buffers.getBuffer(type), false, partialTick, light,
                OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        for (GeoRenderLayer<T> layer : renderLayers) {
            layer.render(pose, entity, baked, type, buffers, buffers.getBuffer(type), partialTick, light,
                    OverlayTexture.NO_OVERLAY);
        }
        pose.popPose();
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    public void actuallyRender(PoseStack pose, T animatable, BakedGeoModel model, RenderType type,
                               MultiBufferSource buffers, VertexConsumer buffer, boolean isReRender,
                               float partialTick, int light, int overlay, int colour) {
        for (GeoBone bone : model.topLevelBones()) {
            renderRecursively(pose, animatable, bone, type, buffers, buffer, isReRender, partialTick, light, overlay, colour);
        }
    }

    public void reRender(BakedGeoModel model, PoseStack pose, MultiBufferSource buffers, T animatable, RenderType type,
                         VertexConsumer buffer, float partialTick, int light, int overlay, int colour) {
        pose.pushPose();
        actuallyRender(pose, animatable, model, type, buffers, buffer, true, partialTick, light, overlay, colour);
        pose.popPose();
    }

    public void renderRecursively(PoseStack pose, T animatable, GeoBone bone, RenderType type, MultiBufferSource buffers,
                                  VertexConsumer buffer, boolean isReRender, float partialTick, int light, int overlay,
                                  int colour) {
        pose.pushPose();
        RenderUtil.prepMatrixForBone(pose, bone);
        renderCubesOfBone(pose, bone, buffer, light, overlay, colour);
        if (!isReRender) {
            for (GeoRenderLayer<T> layer : renderLayers) {
                layer.renderForBone(pose, animatable, bone, type, buffers, buffer, partialTick, light, overlay);
            }
        }
        for (GeoBone child : bone.getChildBones()) {
            renderRecursively(pose, animatable, child, type, buffers, buffer, isReRender, partialTick, light, overlay, colour);
        }
        pose.popPose();
    }

    /** The bone's cubes would be drawn here; there is nothing to draw on. */
    public void renderCubesOfBone(PoseStack pose, GeoBone bone, VertexConsumer buffer, int light, int overlay, int colour) {
    }
}
