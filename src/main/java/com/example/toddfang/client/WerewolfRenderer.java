/*
 * Draws Todd's werewolf form with GeckoLib at 0.905 scale. It adds an auto-glowing layer and an
 * item layer that always puts the axe on the item_r bone, whatever Todd is doing. The axe stack is
 * built once and shared, and the GRIP and AXE_SCALE constants set its position in the claw.
 */
package com.example.toddfang.client;

import com.example.toddfang.item.ToddItems;
import com.example.toddfang.todd.Todd;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

/** Werewolf form of Todd, with the axe in his right hand. */
public class WerewolfRenderer extends GeoEntityRenderer<Todd> {
    private static final float SCALE = 0.905f;
    /**
     * Lazily created in axe() and shared by all instances. It is separate from the human
     * renderer's own axe stack.
     */
    private static ItemStack axe;

    /**
     * The axe in the claw: x/y/z = grip offset (pixels), size = blade scale.
     */
    private static final float GRIP_X = -0.100f;
    private static final float GRIP_Y = 3.110f;
    private static final float GRIP_Z = 3.130f;
    /**
     * Offsets are divided by 16 when applied, so GRIP_Y's 3.11 moves the axe about 0.19 blocks.
     * AXE_SCALE multiplies whatever size the right-hand transform gives.
     */
    private static final float AXE_SCALE = 1.300f;

    public WerewolfRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DefaultedEntityGeoModel<>(
                ResourceLocation.fromNamespaceAndPath("toddfang", "werewolf"), "look"));
        this.withScale(SCALE);
        this.shadowRadius = 0.8f;
        // GeckoLib's auto-glowing layer re-renders the model full-bright from a separate glow
        // texture.
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
        // the right hand carries the axe
        this.addRenderLayer(new BlockAndItemGeoLayer<Todd>(this,
                (bone, todd) -> "item_r".equals(bone.getName()) ? axe() : null,
                (bone, todd) -> null) {
            @Override
            protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, Todd todd) {
                // Every stack here, which is only ever the axe, uses the third-person right-hand
                // transform.
                return ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
            }

            @Override
            protected void renderStackForBone(PoseStack pose, GeoBone bone, ItemStack stack, Todd todd,
                                              MultiBufferSource buffers, float partial, int light, int overlay) {
                // Undoes the bone's own rotation, shifts to the grip, stands the axe up with -90°
                // on X, then enlarges it by AXE_SCALE. The order matters because each step acts in
                // the frame left by the one before.
                pose.mulPose(Axis.XP.rotation(-bone.getRotX()));
                pose.mulPose(Axis.YP.rotation(-bone.getRotY()));
                pose.mulPose(Axis.ZP.rotation(-bone.getRotZ()));
                pose.translate(GRIP_X / 16f, GRIP_Y / 16f, GRIP_Z / 16f);
                pose.mulPose(Axis.XP.rotationDegrees(-90f));
                pose.scale(AXE_SCALE, AXE_SCALE, AXE_SCALE);
                super.renderStackForBone(pose, bone, stack, todd, buffers, partial, light, overlay);
            }
        });
    }

    /** No name tag for Todd in this form either. */
    @Override
    protected boolean shouldShowName(Todd entity) {
        return false;
    }

    private static ItemStack axe() {
        return axe == null ? axe = new ItemStack(ToddItems.TODD_AXE.get()) : axe;
    }
}
