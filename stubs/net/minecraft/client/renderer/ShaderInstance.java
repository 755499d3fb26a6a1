/*
 * Stand-in for Minecraft's ShaderInstance: a core shader program by name; there is no GL here,
 * so clearing it unbinds nothing.
 */
package net.minecraft.client.renderer;

public class ShaderInstance {
    public ShaderInstance(String name) {
    }

    public void clear() {
    }
}
