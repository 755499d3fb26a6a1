/*
 * Stand-in for Minecraft's PartPose: a model part's pivot and rotation.
 */
package net.minecraft.client.model.geom;

/**
 * Unlike the game's PartPose, only unrotated offset poses can be built.
 */
public final class PartPose {
    public static final PartPose ZERO = offset(0f, 0f, 0f);
    public final float x, y, z, xRot, yRot, zRot;

    private PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    public static PartPose offset(float x, float y, float z) {
        return new PartPose(x, y, z, 0f, 0f, 0f);
    }
}
