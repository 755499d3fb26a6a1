/*
 * Render layer that draws the replacement running limbs whenever a player model renders. It
 * applies the same strength threshold, cycle and free-limb checks RunLimbs.onPre used to hide the
 * vanilla parts. Each joint angle comes from a RunPose curve at the current cycle fraction and is
 * multiplied by the blend, so the pose fades in and out with it. The cached parts are shared
 * between players, so arm and leg set every pivot and angle they rely on immediately before
 * rendering.
 */
package com.example.toddfang.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.PlayerModelPart;

/** Draws the bent-joint running limbs in place of the vanilla arms and legs that [RunLimbs] hid.
 *  Each limb is seated on its vanilla part's origin ([place]) and textured with the player's skin,
 *  with the sleeve/pants overlay where shown. */
public class RunLimbsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public RunLimbsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer p,
                       float limbSwing, float limbSwingAmount, float partial, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // Returns under the same 0.02 threshold as onPre, and invisible players get no limbs
        // drawn.
        float b = RunLimbs.blend(p);
        if (b < 0.02f || p.isInvisible()) return;

        PlayerModel<AbstractClientPlayer> m = getParentModel();
        RunLimbs.Limbs l = RunLimbs.limbs(p.getSkin().model() == PlayerSkin.Model.SLIM);
        ResourceLocation skin = p.getSkin().texture();
        // The same clock RunLimbs uses, turned into the 0..1 cycle fraction that RunPose reads.
        float ph = RunLimbs.phase(p, partial);
        float cyc = ph / (2f * (float) Math.PI);

        // Arm/leg rotations are scaled by `b`; the body tilt and bob come from RunLimbs.onPre.
        if (RunLimbs.armsFree(p)) {
            // Each arm takes three RunPose curves (upper-arm X and Z rotation, forearm X) and each
            // leg two (hip and knee); for example, at b = 0.5 every angle is half its curve value.
            arm(pose, buffers, light, p, skin, l.rArm(), l.rFore(), l.rArmW(), l.rForeW(), m.rightArm,
                    RunPose.rad(0, cyc) * b,
                    RunPose.rad(1, cyc) * b, RunPose.rad(2, cyc) * b,
                    PlayerModelPart.RIGHT_SLEEVE);
            arm(pose, buffers, light, p, skin, l.lArm(), l.lFore(), l.lArmW(), l.lForeW(), m.leftArm,
                    RunPose.rad(3, cyc) * b,
                    RunPose.rad(4, cyc) * b, RunPose.rad(5, cyc) * b,
                    PlayerModelPart.LEFT_SLEEVE);
        }

        if (RunLimbs.legsFree(p)) {
            leg(pose, buffers, light, p, skin, l.rLeg(), l.rShin(), l.rLegW(), l.rShinW(), m.rightLeg,
                    RunPose.rad(6, cyc) * b, RunPose.rad(7, cyc) * b,
                    PlayerModelPart.RIGHT_PANTS_LEG);
            leg(pose, buffers, light, p, skin, l.lLeg(), l.lShin(), l.lLegW(), l.lShinW(), m.leftLeg,
                    RunPose.rad(8, cyc) * b, RunPose.rad(9, cyc) * b,
                    PlayerModelPart.LEFT_PANTS_LEG);
        }
    }

    private static void arm(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer p,
                            ResourceLocation skin, ModelPart top, ModelPart fore, ModelPart topW,
                            ModelPart foreW, ModelPart vanilla, float xr, float zr, float forearm,
                            PlayerModelPart sleeve) {
        // The overlay copy gets the same angles so the sleeve follows the arm. Only the top parts
        // are rendered; their lower segments draw as children.
        place(top, vanilla, xr, zr);
        place(topW, vanilla, xr, zr);
        foreW.xRot = forearm;
        fore.xRot = forearm;
        top.render(pose, buffers.getBuffer(RenderType.entitySolid(skin)), light, OverlayTexture.NO_OVERLAY);
        if (p.isModelPartShown(sleeve)) {
            topW.render(pose, buffers.getBuffer(RenderType.entityTranslucent(skin)), light, OverlayTexture.NO_OVERLAY);
        }
    }

    private static void leg(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer p,
                            ResourceLocation skin, ModelPart top, ModelPart shin, ModelPart topW,
                            ModelPart shinW, ModelPart vanilla, float hip, float knee,
                            PlayerModelPart pants) {
        // Legs get no sideways swing: their zRot is fixed at 0.
        place(top, vanilla, hip, 0f);
        place(topW, vanilla, hip, 0f);
        shinW.xRot = knee;
        shin.xRot = knee;
        top.render(pose, buffers.getBuffer(RenderType.entitySolid(skin)), light, OverlayTexture.NO_OVERLAY);
        if (p.isModelPartShown(pants)) {
            topW.render(pose, buffers.getBuffer(RenderType.entityTranslucent(skin)), light, OverlayTexture.NO_OVERLAY);
        }
    }

    /** Seats a box on its vanilla part's origin and sets the run's primary angles. */
    private static void place(ModelPart mine, ModelPart vanilla, float xRot, float zRot) {
        // Copying the vanilla part's pivot seats the limb wherever the player model placed it this
        // frame. yRot is always cleared so only the run's X and Z angles apply.
        mine.x = vanilla.x;
        mine.y = vanilla.y;
        mine.z = vanilla.z;
        mine.xRot = xRot;
        mine.yRot = 0f;
        mine.zRot = zRot;
    }
}
