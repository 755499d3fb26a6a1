/*
 * Stand-in for Mojang's RenderSystem: the GL state calls the mod makes; there is no GL here, so
 * each one is a no-op.
 */
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void enableDepthTest() {}

    public static void disableDepthTest() {}

    public static void resetTextureMatrix() {}

    public static void clear(int mask, boolean checkError) {}

    public static void setShaderColor(float r, float g, float b, float a) {}
}
