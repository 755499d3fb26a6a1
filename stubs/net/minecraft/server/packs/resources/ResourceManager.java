/*
 * Stand-in for Minecraft's ResourceManager: opens a resource of the loaded packs by location
 * (the ResourceProvider.open the game offers).
 */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceManager {
    InputStream open(ResourceLocation location) throws IOException;
}
