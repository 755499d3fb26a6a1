/*
 * Stand-in for Minecraft's SoundManager: there is no audio device, so a played sound is only
 * logged at debug level.
 */
package net.minecraft.client.sounds;

import com.mojang.logging.LogUtils;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance sound) {
        LogUtils.getLogger().debug("sound {} volume {} pitch {}", sound.getLocation(), sound.getVolume(), sound.getPitch());
    }
}
