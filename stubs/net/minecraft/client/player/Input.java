/*
 * Stand-in for Minecraft's Input: the local player's movement keys and impulses this tick.
 */
package net.minecraft.client.player;

public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean up, down, left, right, jumping, shiftKeyDown;

    public boolean hasForwardImpulse() {
        return forwardImpulse > 1.0E-5f;
    }
}
