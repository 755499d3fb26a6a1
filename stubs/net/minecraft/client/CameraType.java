/*
 * Stand-in for Minecraft's CameraType: the F5 perspective, first person or behind the player.
 */
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK;

    public boolean isFirstPerson() { return this == FIRST_PERSON; }
}
