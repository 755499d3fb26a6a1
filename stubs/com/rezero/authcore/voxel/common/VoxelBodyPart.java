/* Stand-in for authcore's VoxelBodyPart: the six parts of a voxel body; the four limbs follow HEAD and BODY in injury-bit order. */
package com.rezero.authcore.voxel.common;

public enum VoxelBodyPart {
    HEAD, BODY, RIGHT_ARM, LEFT_ARM, RIGHT_LEG, LEFT_LEG
}
