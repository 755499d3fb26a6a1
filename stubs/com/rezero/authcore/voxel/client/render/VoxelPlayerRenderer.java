/*
 * Stand-in for authcore's VoxelPlayerRenderer: draws the voxel geometry of one body part. The host's
 * drawing objects draw nothing, so no voxel geometry is drawn and it answers false (callers then use
 * their own model).
 */
package com.rezero.authcore.voxel.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.rezero.authcore.voxel.common.VoxelBodyPart;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class VoxelPlayerRenderer {
    private VoxelPlayerRenderer() {}

    public static boolean renderEntityBone(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                                           LivingEntity entity, ResourceLocation skin, VoxelBodyPart part,
                                           int fromRow, int toRow, float dx, float dy) {
        return false;
    }
}
