/*
 * Stand-in for Minecraft's TextureManager: there are no GPU textures here, so it holds nothing.
 */
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
