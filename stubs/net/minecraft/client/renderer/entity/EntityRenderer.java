/*
 * Stand-in for Minecraft's EntityRenderer: the base of every entity renderer; on its own it
 * draws nothing but the name tag decision.
 */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        if (shouldShowName(entity)) renderNameTag(entity, pose, buffers, light);
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    protected boolean shouldShowName(T entity) {
        return entity.hasCustomName();
    }

    /** The name tag would be drawn here; there is nothing to draw on. */
    protected void renderNameTag(T entity, PoseStack pose, MultiBufferSource buffers, int light) {
    }
}
