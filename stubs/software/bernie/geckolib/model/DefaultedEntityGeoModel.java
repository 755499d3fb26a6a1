/*
 * Stand-in for GeckoLib's DefaultedEntityGeoModel: an entity model at the default paths
 * (geo/entity/<path>.geo.json, textures/entity/<path>.png, animations/entity/<path>.animation.json)
 * whose head bone follows where the entity looks.
 */
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;

public class DefaultedEntityGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation model, texture, animation;
    private final String headBone;

    public DefaultedEntityGeoModel(ResourceLocation assetSubpath, String headBone) {
        String ns = assetSubpath.getNamespace(), path = assetSubpath.getPath();
        this.model = ResourceLocation.fromNamespaceAndPath(ns, "geo/entity/" + path + ".geo.json");
        this.texture = ResourceLocation.fromNamespaceAndPath(ns, "textures/entity/" + path + ".png");
        this.animation = ResourceLocation.fromNamespaceAndPath(ns, "animations/entity/" + path + ".animation.json");
        this.headBone = headBone;
    }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return model;
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return texture;
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return animation;
    }

    @Override
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> state) {
        GeoBone head = getBone(headBone);
        // This stub turns the head from the entity's current pitch and head yaw, and never uses
        // the state's partial tick, while GeckoLib reads per-frame entity model data that its
        // renderer interpolates.
        if (head != null && animatable instanceof LivingEntity e) {
            head.setRotX(-e.getXRot() * ((float) Math.PI / 180f));
            head.setRotY(-(e.getYHeadRot() - e.yBodyRot) * ((float) Math.PI / 180f));
        }
    }
}
