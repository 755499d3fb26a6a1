/*
 * Draws the human form of Todd with GeckoLib. Bones listed in VOXEL_BONES are replaced with voxel
 * geometry from VoxelPlayerRenderer, and held, sheathed and thrown items are attached to item
 * bones. actuallyRender stores the frame's buffer source. GeckoLib then calls renderCubesOfBone
 * for each bone, which either hands the bone to the voxel renderer or falls back to plain cubes.
 * An item layer picks a stack for each bone through itemFor and places it. An eyes layer
 * re-renders the whole model full-bright with eyesPass set, so every bone takes the plain-cube
 * path during that pass.
 */
package com.example.toddfang.client;

import com.example.toddfang.item.ToddItems;
import com.example.toddfang.todd.Todd;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.rezero.authcore.voxel.client.render.VoxelPlayerRenderer;
import com.rezero.authcore.voxel.common.VoxelBodyPart;

import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtil;

/** Todd's human form, with voxel-skinned body bones. */
public class ToddHumanRenderer extends GeoEntityRenderer<Todd> {
    /**
     * These are the skin textures. The model's texture override picks the wink variant while Todd
     * is winking and the bandaged variant while he is bandaged. EYES and EYES_WINK are used only
     * by the glowing eyes layer.
     */
    private static final ResourceLocation HUMAN = ResourceLocation.fromNamespaceAndPath("toddfang", "textures/entity/todd_fang.png");
    private static final ResourceLocation BANDAGED = ResourceLocation.fromNamespaceAndPath("toddfang", "textures/entity/todd_bandaged.png");
    private static final ResourceLocation EYES = ResourceLocation.fromNamespaceAndPath("toddfang", "textures/entity/todd_eyes.png");
    private static final ResourceLocation HUMAN_WINK = ResourceLocation.fromNamespaceAndPath("toddfang", "textures/entity/todd_fang_wink.png");
    private static final ResourceLocation BANDAGED_WINK = ResourceLocation.fromNamespaceAndPath("toddfang", "textures/entity/todd_bandaged_wink.png");
    private static final ResourceLocation EYES_WINK = ResourceLocation.fromNamespaceAndPath("toddfang", "textures/entity/todd_eyes_wink.png");

    /**
     * Axe placement: x/y/z = offset (pixels), rx/ry/rz = rotation in degrees,
     * size = scale. HAND is used in the right hand, HIP when sheathed.
     */
    static final float[] HAND = {0.000f, 0.000f, 0.000f, -90.000f, -10.000f, -90.000f, 0.5500f};
    /**
     * The seven values follow the order documented above. Offsets are divided by 16 when applied,
     * so HIP's y of -9.298 moves the axe about 0.58 blocks down from the hip_axe bone.
     */
    static final float[] HIP = {0.001f, -9.298f, -0.092f, 45.000f, 87.500f, 45.000f, 0.4242f};

    /**
     * Maps GeckoLib bone names to a voxel body part plus the numbers passed straight through to
     * renderEntityBone. Bones missing here, such as the item bones, always draw as normal cubes.
     * Chest and waist both use BODY, with 0–5 and 6–11, so one part is split across two bones.
     * Every limb is split the same way into an upper and a lower bone.
     */
    private static final Map<String, VoxelBone> VOXEL_BONES = Map.ofEntries(
            Map.entry("head", new VoxelBone(VoxelBodyPart.HEAD, 0, 7, 0, 0)),
            Map.entry("chest", new VoxelBone(VoxelBodyPart.BODY, 0, 5, 0, 6)),
            Map.entry("waist", new VoxelBone(VoxelBodyPart.BODY, 6, 11, 0, 12)),
            Map.entry("armR", new VoxelBone(VoxelBodyPart.RIGHT_ARM, 0, 5, 0, 0)),
            Map.entry("forearmR", new VoxelBone(VoxelBodyPart.RIGHT_ARM, 6, 11, -1, 4)),
            Map.entry("armL", new VoxelBone(VoxelBodyPart.LEFT_ARM, 0, 5, 0, 0)),
            Map.entry("forearmL", new VoxelBone(VoxelBodyPart.LEFT_ARM, 6, 11, 1, 4)),
            Map.entry("legR", new VoxelBone(VoxelBodyPart.RIGHT_LEG, 0, 5, 0, 0)),
            Map.entry("shinR", new VoxelBone(VoxelBodyPart.RIGHT_LEG, 6, 11, 0, 6)),
            Map.entry("legL", new VoxelBone(VoxelBodyPart.LEFT_LEG, 0, 5, 0, 0)),
            Map.entry("shinL", new VoxelBone(VoxelBodyPart.LEFT_LEG, 6, 11, 0, 6)));

    /**
     * Holds the buffer source of the render in progress and is set in actuallyRender.
     * renderCubesOfBone needs it because its own signature carries only a single VertexConsumer.
     * While it is null, every bone draws as plain cubes.
     */
    private MultiBufferSource voxelBuffers;
    /**
     * True only during the eyes re-render. It makes every bone skip the voxel path, so the eyes
     * texture is drawn on the plain cube geometry.
     */
    private boolean eyesPass;
    /**
     * Created lazily on first use and shared by every instance of this renderer.
     */
    private static ItemStack axe, knife;

    public ToddHumanRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DefaultedEntityGeoModel<>(
                ResourceLocation.fromNamespaceAndPath("toddfang", "todd"), "look") {
            // Evaluated per entity on every render, so a change in winking or bandaged shows on
            // the next frame. The voxel bones read the same texture through getTextureLocation.
            @Override
            public ResourceLocation getTextureResource(Todd todd) {
                if (todd.winking()) return todd.isBandaged() ? BANDAGED_WINK : HUMAN_WINK;
                return todd.isBandaged() ? BANDAGED : HUMAN;
            }
        });
        this.shadowRadius = 0.5f;
        // items on the right hand, hip and left hand bones
        this.addRenderLayer(new BlockAndItemGeoLayer<Todd>(this, ToddHumanRenderer::itemFor, (bone, todd) -> null) {
            // Chooses the item display transform. The axe gets NONE, so only the hand-tuned pose
            // below places it. The hip bone uses FIXED, and everything else, including the
            // left-hand knife, uses the third-person right-hand transform.
            @Override
            protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, Todd todd) {
                // the axe is placed by hand in renderStackForBone
                if (stack.is(ToddItems.TODD_AXE.get())) return ItemDisplayContext.NONE;
                return "hip_axe".equals(bone.getName()) ? ItemDisplayContext.FIXED
                        : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
            }

            @Override
            protected void renderStackForBone(PoseStack pose, GeoBone bone, ItemStack stack, Todd todd,
                                              MultiBufferSource buffers, float partial, int light, int overlay) {
                // Rotates back by the bone's own X, Y and Z rotation so the item does not take on
                // that bone's animated tilt. The placement that follows then sets the item's
                // orientation.
                pose.mulPose(Axis.XP.rotation(-bone.getRotX()));
                pose.mulPose(Axis.YP.rotation(-bone.getRotY()));
                pose.mulPose(Axis.ZP.rotation(-bone.getRotZ()));
                if (stack.is(ToddItems.TODD_AXE.get())) {
                    // For the axe, HIP or HAND is applied as a pixel offset converted to blocks,
                    // then rotations in Z, Y, X order, then a uniform scale. With HAND that means
                    // no offset, -90° on Z, -10° on Y, -90° on X, and a scale of 0.55.
                    float[] p = "hip_axe".equals(bone.getName()) ? HIP : HAND;
                    pose.translate(p[0] / 16f, p[1] / 16f, p[2] / 16f);
                    pose.mulPose(Axis.ZP.rotationDegrees(p[5]));
                    pose.mulPose(Axis.YP.rotationDegrees(p[4]));
                    pose.mulPose(Axis.XP.rotationDegrees(p[3]));
                    pose.scale(p[6], p[6], p[6]);
                } else if (!"hip_axe".equals(bone.getName())) {
                    // turn other held items upright in the hand
                    pose.mulPose(Axis.XP.rotationDegrees(-90f));
                }
                // The base layer draws the stack with the transform chosen in
                // getTransformTypeForStack, on top of the pose built here.
                super.renderStackForBone(pose, bone, stack, todd, buffers, partial, light, overlay);
            }
        });
        // glowing eyes as a full-bright re-render
        this.addRenderLayer(new GeoRenderLayer<Todd>(this) {
            @Override
            public void render(PoseStack pose, Todd todd, BakedGeoModel model, RenderType type,
                               MultiBufferSource buffers, VertexConsumer buffer, float partial, int light, int overlay) {
                // Skipped when glowing eyes are off or the entity is invisible, so an invisible
                // Todd shows no floating eyes.
                if (!todd.glowEyes() || todd.isInvisible()) return;
                RenderType eyesType = RenderType.eyes(todd.winking() ? EYES_WINK : EYES);
                // The flag is cleared in finally, so an exception during the re-render cannot
                // leave later frames drawing every bone as plain cubes.
                eyesPass = true;
                try {
                    // Re-renders the whole model with the eyes render type, full light, no overlay
                    // and an opaque white colour. The eye texture therefore glows regardless of
                    // world light.
                    getRenderer().reRender(model, pose, buffers, todd, eyesType, buffers.getBuffer(eyesType),
                            partial, 0xF000F0, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
                } finally {
                    eyesPass = false;
                }
            }
        });
    }

    /** No name tag for Todd in this form either. */
    @Override
    protected boolean shouldShowName(Todd entity) {
        return false;
    }

    @Override
    public void actuallyRender(PoseStack pose, Todd todd, BakedGeoModel model, RenderType type,
                               MultiBufferSource buffers, VertexConsumer buffer, boolean isReRender,
                               float partial, int light, int overlay, int colour) {
        // Stored before calling super because the bone callbacks made from inside super read it.
        this.voxelBuffers = buffers;
        super.actuallyRender(pose, todd, model, type, buffers, buffer, isReRender, partial, light, overlay, colour);
    }

    @Override
    public void renderCubesOfBone(PoseStack pose, GeoBone bone, VertexConsumer buffer, int light, int overlay, int colour) {
        Todd todd = this.getAnimatable();
        // Voxel rendering is skipped when there is no current animatable, during the eyes pass, in
        // the werewolf state, or for any bone missing from VOXEL_BONES. For example, item_r yields
        // null and draws normally.
        VoxelBone vb = todd == null || this.eyesPass || todd.isWerewolf()
                ? null
                : VOXEL_BONES.get(bone.getName());

        if (vb == null || this.voxelBuffers == null) {
            super.renderCubesOfBone(pose, bone, buffer, light, overlay, colour);
            return;
        }

        // The pivot translation is pushed and popped around the voxel call, so it does not leak
        // into the pose that GeckoLib keeps using afterwards.
        pose.pushPose();
        RenderUtil.translateToPivotPoint(pose, bone);
        // Voxel geometry goes to the stored buffer source with the current skin texture, not to
        // the buffer passed in.
        boolean rendered = VoxelPlayerRenderer.renderEntityBone(pose, this.voxelBuffers, light, overlay, todd,
                this.getTextureLocation(todd), vb.part(), vb.from(), vb.to(), vb.dx(), vb.dy());
        pose.popPose();

        // When the voxel renderer reports that it drew nothing, the bone falls back to its normal
        // cubes so it does not vanish.
        if (rendered) return;

        super.renderCubesOfBone(pose, bone, buffer, light, overlay, colour);
    }

    /**
     * Decides which stack each item bone shows this frame; returning null leaves the bone empty.
     */
    private static ItemStack itemFor(GeoBone bone, Todd todd) {
        boolean drawn = todd.axeInHand();
        ItemStack main = todd.getMainHandItem();
        // the knife shows only in the first ticks of a throw
        boolean throwing = todd.actionKind == Todd.Action.THROW.ordinal()
                && todd.tickCount - todd.actionStart < 7;
        // The first two cases keep a single axe on screen. A drawn axe goes in item_r and the hip
        // stays empty. An axe held in the main hand but not drawn shows as the held item, and the
        // hip also stays empty. Any other non-empty main hand shows both that item and the hip
        // axe.
        return switch (bone.getName()) {
            // the held item, or the axe once drawn
            case "item_r" -> !main.isEmpty() && !drawn ? main : drawn ? axe() : null;
            // the axe rides the hip unless it is in the hand
            case "hip_axe" -> !drawn && !main.is(ToddItems.TODD_AXE.get()) ? axe() : null;
            // The knife shows only while actionKind equals THROW's ordinal and fewer than 7 ticks
            // have passed since actionStart. From tick 7 onward the left hand is empty.
            case "item_l" -> throwing ? knife() : null;
            default -> null;
        };
    }

    private static ItemStack knife() {
        return knife == null ? knife = new ItemStack(ToddItems.TODD_KNIFE.get()) : knife;
    }

    private static ItemStack axe() {
        return axe == null ? axe = new ItemStack(ToddItems.TODD_AXE.get()) : axe;
    }

    /**
     * Ties one voxel body part to the values that renderEntityBone takes alongside it.
     */
    private record VoxelBone(VoxelBodyPart part, int from, int to, float dx, float dy) {
    }
}
