/*
 * Replaces a running player's vanilla arms and legs with two-segment limbs on the client. blend
 * yields a per-player strength eased once per tick toward 1 while running. While that strength is
 * visible, onPre pushes a pose, tilts and bobs the body from RunPose curves, and hides the vanilla
 * limb parts that gear and FiguraCompat leave free. onPost pops only the poses onPre pushed.
 * RunLimbsLayer reads the same blend, phase and free-limb checks to draw the cached models from
 * limbs; the slim and classic models are baked lazily and shared by all players.
 */
package com.example.toddfang.client;

import com.example.toddfang.chase.ChaseRun;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.rezero.authcore.client.FiguraCompat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/** Client-side running-limb posing for players. While running, the vanilla arms and legs are hidden
 *  and replaced by a two-joint model ([RunPose]) with bending elbows and knees, drawn by
 *  [RunLimbsLayer]; the body is tilted and bobbed in [onPre] and the pose popped again in [onPost]. */
@EventBusSubscriber(modid = "toddfang", value = Dist.CLIENT)
public final class RunLimbs {

    private RunLimbs() {}

    /**
     * For each arm and leg this holds the skin upper part and its child lower segment, then the
     * same pair for the overlay copy (W), which is baked with 0.25 growth.
     */
    record Limbs(ModelPart rArm, ModelPart rFore, ModelPart lArm, ModelPart lFore,
                 ModelPart rArmW, ModelPart rForeW, ModelPart lArmW, ModelPart lForeW,
                 ModelPart rLeg, ModelPart rShin, ModelPart lLeg, ModelPart lShin,
                 ModelPart rLegW, ModelPart rShinW, ModelPart lLegW, ModelPart lShinW) {}

    /**
     * Baked on first request by limbs and reused for every player with that arm width. The parts
     * are shared, so each caller sets rotations right before rendering.
     */
    private static Limbs classic, slim;

    static Limbs limbs(boolean isSlim) {
        if (isSlim) return slim != null ? slim : (slim = bake(true));
        return classic != null ? classic : (classic = bake(false));
    }

    /* ---- model baking: arms and legs, each with its overlay layer ---- */

    private static Limbs bake(boolean slim) {
        // All eight limbs share one 64×64 mesh. Each lower segment is the child named fore of its
        // top part, so rendering a top part also draws its lower segment.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        arm(root, "rArm", 40, 16, true, slim, 0f);
        arm(root, "lArm", 32, 48, false, slim, 0f);
        arm(root, "rArmW", 40, 32, true, slim, 0.25f);
        arm(root, "lArmW", 48, 48, false, slim, 0.25f);
        leg(root, "rLeg", 0, 16, true, 0f);
        leg(root, "lLeg", 16, 48, false, 0f);
        leg(root, "rLegW", 0, 32, true, 0.25f);
        leg(root, "lLegW", 0, 48, false, 0.25f);
        ModelPart r = LayerDefinition.create(mesh, 64, 64).bakeRoot();
        return new Limbs(
                r.getChild("rArm"), r.getChild("rArm").getChild("fore"),
                r.getChild("lArm"), r.getChild("lArm").getChild("fore"),
                r.getChild("rArmW"), r.getChild("rArmW").getChild("fore"),
                r.getChild("lArmW"), r.getChild("lArmW").getChild("fore"),
                r.getChild("rLeg"), r.getChild("rLeg").getChild("fore"),
                r.getChild("lLeg"), r.getChild("lLeg").getChild("fore"),
                r.getChild("rLegW"), r.getChild("rLegW").getChild("fore"),
                r.getChild("lLegW"), r.getChild("lLegW").getChild("fore"));
    }

    private static void arm(PartDefinition root, String name, int u, int v, boolean right, boolean slim, float grow) {
        // Slim arms are 3 pixels wide instead of 4, and their pivot sits half a pixel lower, at
        // 2.5 instead of 2.
        float w = slim ? 3 : 4;
        // x0 sets the box's inner edge; for example, a classic right arm spans x −3..1, a slim
        // right arm −2..1, and a left arm starts at −1.
        float x0 = right ? (slim ? -2f : -3f) : -1f;
        CubeDeformation d = new CubeDeformation(grow);
        PartDefinition top = root.addOrReplaceChild(name,
                CubeListBuilder.create().texOffs(u, v).addBox(x0, -2f, -2f, w, 7f, 4f, d),
                PartPose.offset(right ? -5f : 5f, slim ? 2.5f : 2f, 0f));
        // The upper box covers y −2..5, and the lower one, pivoted 4 below, covers 4..10 in the
        // top's space. Together they span the 12-pixel arm height and overlap by one pixel at the
        // elbow; the lower segment's texture is read 6 rows further down.
        top.addOrReplaceChild("fore",
                CubeListBuilder.create().texOffs(u, v + 6).addBox(x0, 0f, -2f, w, 6f, 4f, d),
                PartPose.offset(0f, 4f, 0f));
    }

    private static void leg(PartDefinition root, String name, int u, int v, boolean right, float grow) {
        CubeDeformation d = new CubeDeformation(grow);
        // The leg pivot starts at ±1.9, 12; place overwrites it with the vanilla leg's pivot
        // before each draw.
        PartDefinition top = root.addOrReplaceChild(name,
                CubeListBuilder.create().texOffs(u, v).addBox(-2f, 0f, -2f, 4f, 7f, 4f, d),
                PartPose.offset(right ? -1.9f : 1.9f, 12f, 0f));
        // The shin pivots 6 below the hip and spans 6..12, so thigh (0..7) and shin overlap by one
        // pixel at the knee.
        top.addOrReplaceChild("fore",
                CubeListBuilder.create().texOffs(u, v + 6).addBox(-2f, 0f, -2f, 4f, 6f, 4f, d),
                PartPose.offset(0f, 6f, 0f));
    }

    /** Draws one straight upper arm with its forearm bent by `flex`, with the sleeve if shown. */
    static void renderArm(PoseStack pose, MultiBufferSource buffers, int light,
                          AbstractClientPlayer p, boolean right, float flex) {
        // Works on the shared cached parts: the upper arm and sleeve are set straight and both
        // lower segments are bent by −flex. The lower segment is drawn as a child of top.
        Limbs l = limbs(p.getSkin().model() == PlayerSkin.Model.SLIM);
        ModelPart top = right ? l.rArm() : l.lArm();
        ModelPart fore = right ? l.rFore() : l.lFore();
        ModelPart topW = right ? l.rArmW() : l.lArmW();
        ModelPart foreW = right ? l.rForeW() : l.lForeW();
        topW.xRot = 0f;
        top.xRot = 0f;
        fore.xRot = foreW.xRot = -flex;
        ResourceLocation skin = p.getSkin().texture();
        top.render(pose, buffers.getBuffer(RenderType.entitySolid(skin)), light, OverlayTexture.NO_OVERLAY);
        if (p.isModelPartShown(right ? PlayerModelPart.RIGHT_SLEEVE : PlayerModelPart.LEFT_SLEEVE)) {
            topW.render(pose, buffers.getBuffer(RenderType.entityTranslucent(skin)), light, OverlayTexture.NO_OVERLAY);
        }
    }

    /**
     * Entry per entity id: the current strength and the tickCount it was last eased on. The
     * initial −1 makes the first call ease.
     */
    private static final Map<Integer, float[]> BLEND = new HashMap<>(); // id -> {value, lastTick}

    /** Smoothed 0..1 running pose strength, eased once per tick rather than per frame. The local
     *  player follows the client chase state; others count as running while sprinting with the
     *  chase speed modifier. Only on the ground and not swimming, flying, riding or sleeping. */
    static float blend(AbstractClientPlayer p) {
        // The local player follows the client chase state instead of the attribute check used for
        // other players.
        boolean target;
        if (p == Minecraft.getInstance().player) {
            target = ToddChaseClient.runBlend() > 0.5f;
        } else {
            AttributeInstance speed = p.getAttribute(Attributes.MOVEMENT_SPEED);
            // Other players count as running only while sprinting with a modifier under
            // ChaseRun.SPEED_ID; the server removes it when the speed change is 0.
            target = speed != null && speed.getModifier(ChaseRun.SPEED_ID) != null && p.isSprinting();
        }
        target &= p.onGround() && !p.isSwimming() && !p.isFallFlying() && !p.isPassenger() && !p.isSleeping();
        // onPre and the layer both call this every frame. Easing only when tickCount changes makes
        // all calls within one tick return the same value.
        float[] s = BLEND.computeIfAbsent(p.getId(), k -> new float[]{0f, -1f});
        if (s[1] != p.tickCount) {
            // Each tick closes a quarter of the gap; for example, from 0 toward 1 it goes 0.25,
            // 0.4375, 0.578. On the way down, values under 0.004 snap to exactly 0 instead of
            // shrinking forever.
            s[0] += ((target ? 1f : 0f) - s[0]) * 0.25f;
            if (Math.abs(s[0]) < 0.004f) s[0] = 0f;
            s[1] = p.tickCount;
        }
        return s[0];
    }

    /** Arms are replaced only when Figura doesn't hide them and no chestplate or held item is present. */
    static boolean armsFree(AbstractClientPlayer p) {
        return !FiguraCompat.hidesArms(p)
                && p.getItemBySlot(EquipmentSlot.CHEST).isEmpty()
                && p.getMainHandItem().isEmpty() && p.getOffhandItem().isEmpty();
    }
    /** Legs are replaced only when Figura doesn't hide them and no leggings or boots are worn. */
    static boolean legsFree(AbstractClientPlayer p) {
        return !FiguraCompat.hidesLegs(p)
                && p.getItemBySlot(EquipmentSlot.LEGS).isEmpty()
                && p.getItemBySlot(EquipmentSlot.FEET).isEmpty();
    }

    /** Animation clock in radians, 2π per 9-tick cycle, partial-tick smooth. */
    static float phase(AbstractClientPlayer p, float partial) {
        // 0.69813174 is 2π/9; for example, at tickCount 9 with partial 0 the phase is 2π, so the
        // cycle fraction derived from it reaches 1.
        return (p.tickCount + partial) * 0.69813174f;
    }

    /**
     * Holds the ids whose pose onPre pushed this frame, so onPost pops exactly once per push.
     */
    private static final Map<Integer, Boolean> PUSHED = new HashMap<>();

    /** Tilts and bobs the body for the run and hides the vanilla limbs that get replaced. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onPre(RenderLivingEvent.Pre<?, ?> e) {
        // Running at the lowest priority lets other handlers cancel first. A canceled event
        // returns before anything is pushed, so onPost finds nothing to pop.
        if (e.isCanceled() || !(e.getEntity() instanceof AbstractClientPlayer p)
                || !(e.getRenderer().getModel() instanceof PlayerModel<?> m)) return;

        float b = blend(p);
        // Uses the same 0.02 threshold as RunLimbsLayer, so vanilla limbs are hidden only when the
        // replacement would be drawn.
        if (b < 0.02f) return;

        PoseStack pose = e.getPoseStack();
        float partial = e.getPartialTick();
        float yaw = Mth.rotLerp(partial, p.yBodyRotO, p.yBodyRot);
        float phase = phase(p, partial);
        pose.pushPose();
        PUSHED.put(p.getId(), true);
        // cyc is the fraction of the 9-tick cycle, the input RunPose.get takes.
        float cyc = phase / (2f * (float) Math.PI);
        // RunPose curve 11 is a bob in model pixels; dividing by 16 converts it to blocks, and b
        // scales it.
        pose.translate(0f, RunPose.get(11, cyc) / 16f * b, 0f);
        // Undo the body yaw, tilt about X by curve 10 in degrees times b, then restore the yaw, so
        // the lean follows the body's facing rather than a world axis.
        pose.mulPose(Axis.YP.rotationDegrees(-yaw));
        pose.mulPose(Axis.XP.rotationDegrees(RunPose.get(10, cyc) * b));
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        // Uses the same armsFree and legsFree checks as the layer, so a vanilla limb and its
        // sleeve or pants overlay are hidden only when its replacement is drawn.
        if (armsFree(p)) {
            m.leftSleeve.visible = false; m.rightSleeve.visible = false;
            m.leftArm.visible = false; m.rightArm.visible = false;
        }
        if (legsFree(p)) {
            m.leftPants.visible = false; m.rightPants.visible = false;
            m.leftLeg.visible = false; m.rightLeg.visible = false;
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPost(RenderLivingEvent.Post<?, ?> e) {
        // remove both tests for a pushed pose and clears the entry, keeping pushes and pops
        // paired.
        if (e.getEntity() instanceof AbstractClientPlayer p && PUSHED.remove(p.getId()) != null) {
            e.getPoseStack().popPose();
        }
    }
}
