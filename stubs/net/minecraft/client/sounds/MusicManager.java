/*
 * Stand-in for Minecraft's MusicManager: there is no background music here, so stopping it
 * has nothing to stop; the call is logged at debug level.
 */
package net.minecraft.client.sounds;

public class MusicManager {
    public void stopPlaying() {
        com.mojang.logging.LogUtils.getLogger().debug("music stopped");
    }
}
