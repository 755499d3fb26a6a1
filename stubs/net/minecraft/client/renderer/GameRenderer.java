/*
 * Stand-in for Minecraft's GameRenderer: holds the core shaders the mod asks for.
 */
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance positionColorShader = new ShaderInstance("position_color");

    public static ShaderInstance getPositionColorShader() {
        return positionColorShader;
    }
}
