/*
 * Stand-in for Minecraft's DeltaTracker: the frame's partial tick.
 */
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = paused -> 0f;
    DeltaTracker ONE = paused -> 1f;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
