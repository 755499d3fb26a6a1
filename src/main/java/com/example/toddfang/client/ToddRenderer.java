/*
 * Routes each Todd render to one of two GeckoLib renderers depending on his state. A veiled Todd
 * draws nothing; a werewolf or transforming Todd uses the werewolf model; otherwise the human
 * model is used. Both renderers are built once, in the constructor, from the same context.
 */
package com.example.toddfang.client;

import com.example.toddfang.todd.Todd;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/** Dispatcher: renders Todd with the human or the werewolf renderer. */
public class ToddRenderer extends EntityRenderer<Todd> {
    private final ToddHumanRenderer human;
    private final WerewolfRenderer werewolf;

    public ToddRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.human = new ToddHumanRenderer(ctx);
        this.werewolf = new WerewolfRenderer(ctx);
    }

    @Override
    public void render(Todd entity, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        if (entity.veiled()) return;
        // Transforming counts as werewolf here, even while isWerewolf is false.
        if (entity.isWerewolf() || entity.isTransforming()) {
            this.werewolf.render(entity, yaw, partial, pose, buffers, light);
        } else {
            this.human.render(entity, yaw, partial, pose, buffers, light);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(Todd entity) {
        // Chooses the texture by isWerewolf alone, unlike render, which also checks
        // isTransforming.
        return entity.isWerewolf() ? this.werewolf.getTextureLocation(entity) : this.human.getTextureLocation(entity);
    }

    /**
     * Name tags are never drawn for Todd, in either form.
     */
    @Override
    protected boolean shouldShowName(Todd entity) {
        return false;
    }
}
