/*
 * Stand-in for GeckoLib's RenderUtil: moves a pose stack onto a bone's pivot and rotation.
 */
package software.bernie.geckolib.util;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import software.bernie.geckolib.cache.object.GeoBone;

public final class RenderUtil {
    private RenderUtil() {}

    public static void translateToPivotPoint(PoseStack pose, GeoBone bone) {
        pose.translate(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);
    }

    public static void translateAwayFromPivotPoint(PoseStack pose, GeoBone bone) {
        pose.translate(-bone.getPivotX() / 16f, -bone.getPivotY() / 16f, -bone.getPivotZ() / 16f);
    }

    public static void rotateMatrixAroundBone(PoseStack pose, GeoBone bone) {
        if (bone.getRotZ() != 0f) pose.mulPose(Axis.ZP.rotation(bone.getRotZ()));
        if (bone.getRotY() != 0f) pose.mulPose(Axis.YP.rotation(bone.getRotY()));
        if (bone.getRotX() != 0f) pose.mulPose(Axis.XP.rotation(bone.getRotX()));
    }

    /**
     * Unlike GeckoLib's version, this stub leaves out the bone's position offset and its scale.
     */
    public static void prepMatrixForBone(PoseStack pose, GeoBone bone) {
        translateToPivotPoint(pose, bone);
        rotateMatrixAroundBone(pose, bone);
        translateAwayFromPivotPoint(pose, bone);
    }
}
