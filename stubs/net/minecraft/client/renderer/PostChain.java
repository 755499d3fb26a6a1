/*
 * Stand-in for Minecraft's PostChain: reads the chain file from the resources, makes its named
 * temp targets, and keeps the passes added to it; processing draws nothing.
 */
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class PostChain implements AutoCloseable {
    private final Map<String, RenderTarget> customRenderTargets = new HashMap<>();
    private final List<PostPass> passes = new ArrayList<>();

    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget screenTarget,
                     ResourceLocation name) throws IOException {
        try (InputStream in = resources.open(name)) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (json.has("targets")) {
                for (JsonElement t : json.getAsJsonArray("targets")) {
                    String id = t.isJsonObject() ? t.getAsJsonObject().get("name").getAsString() : t.getAsString();
                    // Every target takes the screen target's size, and a width or height in a
                    // target's object is ignored, unlike Minecraft's PostChain, which honours them
                    // and also builds the file's passes.
                    customRenderTargets.put(id, new RenderTarget(screenTarget.width, screenTarget.height));
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("broken post chain " + name, e);
        }
    }

    public PostPass addPass(String programName, RenderTarget in, RenderTarget out, boolean useLinearFilter) {
        PostPass pass = new PostPass(programName, in, out, useLinearFilter);
        passes.add(pass);
        return pass;
    }

    public RenderTarget getTempTarget(String name) {
        return customRenderTargets.get(name);
    }

    public void resize(int width, int height) {
        for (RenderTarget t : customRenderTargets.values()) t.resize(width, height, false);
    }

    /** Runs the passes in order; with no GL here they draw nothing. */
    public void process(float partialTick) {
    }

    @Override
    public void close() {
        for (PostPass p : passes) p.close();
        passes.clear();
    }
}
