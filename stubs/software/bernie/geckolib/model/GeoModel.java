/*
 * Stand-in for GeckoLib's GeoModel: names an animatable's model, texture and animation files,
 * loads them from the client's resources once, and runs the instance's controllers each render
 * with clip lengths from the animation file.
 */
package software.bernie.geckolib.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public abstract class GeoModel<T extends GeoAnimatable> {
    private static final Map<ResourceLocation, BakedGeoModel> MODELS = new HashMap<>();
    /** Clip lengths in ticks, per animation file. */
    private static final Map<ResourceLocation, Map<String, Double>> ANIMATIONS = new HashMap<>();
    private BakedGeoModel currentModel;

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public BakedGeoModel getBakedModel(ResourceLocation location) {
        // Files are read from the resource manager on first use and stay cached for the life of
        // the process, while GeckoLib fills its cache during resource reloads.
        currentModel = MODELS.computeIfAbsent(location, GeoModel::bake);
        return currentModel;
    }

    public void handleAnimations(T animatable, long instanceId, AnimationState<T> state) {
        Map<String, Double> clips = ANIMATIONS.computeIfAbsent(getAnimationResource(animatable), GeoModel::clips);
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        double tick = animatable.getTick(animatable) + state.getPartialTick();
        // Controllers here only track which clip plays and how far in; GeckoLib's processor also
        // applies the keyframes to the bones, which this stub never does, so only
        // setCustomAnimations moves a bone.
        for (AnimationController<T> c : manager.getAnimationControllers().values()) {
            c.process(state, tick, name -> clips.getOrDefault(name, 0.0));
        }
        setCustomAnimations(animatable, instanceId, state);
    }

    /** Hook for code-driven bone changes after the controllers ran. */
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> state) {
    }

    protected GeoBone getBone(String name) {
        return currentModel == null ? null : currentModel.getBone(name).orElse(null);
    }

    private static JsonObject read(ResourceLocation location) {
        try (InputStream in = Minecraft.getInstance().getResourceManager().open(location)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to load GeckoLib file " + location, e);
        }
    }

    /**
     * Only the bones are read here; GeckoLib's baking also builds each bone's cubes from the
     * geometry, which this stub leaves out.
     */
    private static BakedGeoModel bake(ResourceLocation location) {
        JsonObject geometry = read(location).getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        Map<String, GeoBone> byName = new HashMap<>();
        List<GeoBone> top = new ArrayList<>();
        // bones list parents before children in GeckoLib/Blockbench files
        for (JsonElement e : geometry.getAsJsonArray("bones")) {
            JsonObject b = e.getAsJsonObject();
            GeoBone parent = b.has("parent") ? byName.get(b.get("parent").getAsString()) : null;
            float[] pivot = vec(b, "pivot"), rot = vec(b, "rotation");
            // Bedrock pivots are mirrored on X; rotations are degrees, X and Y mirrored
            GeoBone bone = new GeoBone(parent, b.get("name").getAsString(), -pivot[0], pivot[1], pivot[2]);
            bone.setRotX((float) Math.toRadians(-rot[0]));
            bone.setRotY((float) Math.toRadians(-rot[1]));
            bone.setRotZ((float) Math.toRadians(rot[2]));
            byName.put(bone.getName(), bone);
            (parent == null ? top : parent.getChildBones()).add(bone);
        }
        return new BakedGeoModel(top);
    }

    private static float[] vec(JsonObject o, String key) {
        if (!o.has(key)) return new float[3];
        var a = o.getAsJsonArray(key);
        return new float[]{a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
    }

    private static Map<String, Double> clips(ResourceLocation location) {
        Map<String, Double> lengths = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : read(location).getAsJsonObject("animations").entrySet()) {
            JsonObject a = e.getValue().getAsJsonObject();
            lengths.put(e.getKey(), a.has("animation_length") ? a.get("animation_length").getAsDouble() * 20 : 0.0);
        }
        return lengths;
    }
}
