/*
 * Draws a thrown or stuck knife entity as a knife item stack. The knife faces along its
 * interpolated yaw and pitch, and it spins about its Z axis while it is not stuck.
 */
package com.example.toddfang.client;

import com.example.toddfang.item.ToddItems;
import com.example.toddfang.todd.KnifeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ToddKnifeRenderer extends EntityRenderer<KnifeEntity> {
    private final ItemRenderer items;
    /**
     * Created on the first render and reused for every knife this renderer draws.
     */
    private ItemStack stack;

    public ToddKnifeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.items = ctx.getItemRenderer();
    }

    @Override
    public void render(KnifeEntity knife, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        if (this.stack == null) this.stack = new ItemStack(ToddItems.TODD_KNIFE.get());
        pose.pushPose();
        // Yaw and pitch are blended between the previous and current tick by partial, which keeps
        // the motion smooth between ticks. A fixed -90° offset is added to the yaw.
        pose.mulPose(Axis.YP.rotationDegrees(Mth.lerp(partial, knife.yRotO, knife.getYRot()) - 90f));
        pose.mulPose(Axis.ZP.rotationDegrees(Mth.lerp(partial, knife.xRotO, knife.getXRot())));
        // stuck knives sit still; thrown ones spin
        if (!knife.stuck()) pose.mulPose(Axis.ZP.rotationDegrees(-(knife.tickCount + partial) * 50f));
        // The spin runs at 50° per tick. For example, tickCount 3 with partial 0.5 gives -175°.
        // The fixed -45° tilt is applied after the spin.
        pose.mulPose(Axis.ZP.rotationDegrees(-45f));
        this.items.renderStatic(this.stack, ItemDisplayContext.FIXED, light, OverlayTexture.NO_OVERLAY,
                pose, buffers, knife.level(), knife.getId());
        pose.popPose();
        // Called after popPose, so the base renderer works in the untransformed pose.
        super.render(knife, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(KnifeEntity knife) {
        // The item renderer chooses its own render types in render above, so this value does not
        // affect how the knife looks.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
