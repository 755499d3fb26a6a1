/*
 * Stand-in for Minecraft's EffectInstance: a post-effect program by name, keeping the uniforms
 * set on it.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.AbstractUniform;

import java.util.HashMap;
import java.util.Map;

public class EffectInstance {
    private final Map<String, AbstractUniform> uniforms = new HashMap<>();

    public EffectInstance(String name) {
    }

    public AbstractUniform safeGetUniform(String uniform) {
        return uniforms.computeIfAbsent(uniform, k -> new AbstractUniform());
    }

    public void close() {
        uniforms.clear();
    }
}
