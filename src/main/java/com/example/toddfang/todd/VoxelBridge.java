/*
 * Hands the line of a blow Todd is landing to authcore's voxel side, which resolves the damage
 * dealt meanwhile along that line into per-limb injuries, and takes it back once the blow is over.
 * Server side only.
 */
package com.example.toddfang.todd;

import com.rezero.authcore.voxel.common.VoxelBodies;

import net.minecraft.world.phys.Vec3;

/** Declares and clears the strike line of Todd's blows with the voxel authority. */
final class VoxelBridge {
    private VoxelBridge() {}

    /** The blow about to land runs from {@code from} to {@code to}, in world space. */
    static void declareStrike(Todd attacker, Vec3 from, Vec3 to) {
        VoxelBodies.declareStrike(attacker, from, to);
    }

    /** The blow is over; safe to call when nothing was declared. */
    static void clearStrike(Todd attacker) {
        VoxelBodies.clearStrike(attacker);
    }
}
