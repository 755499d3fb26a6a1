/*
 * Stand-in for Minecraft's PostPass: one program of a post chain, from one target to another.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

public class PostPass {
    private final EffectInstance effect;

    public PostPass(String name, RenderTarget inTarget, RenderTarget outTarget, boolean useLinearFilter) {
        this.effect = new EffectInstance(name);
    }

    public EffectInstance getEffect() {
        return effect;
    }

    public void close() {
        effect.close();
    }
}
