/*
 * Stand-in for Minecraft's MusicManager: there is no background music here, so stopping it
 * has nothing to stop.
 */
package net.minecraft.client.sounds;

public class MusicManager {
    public void stopPlaying() {
    }
}
