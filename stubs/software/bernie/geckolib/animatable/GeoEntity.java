/*
 * Stand-in for GeckoLib's GeoEntity: an animated entity. Its clock is its tickCount and a
 * trigger goes straight to the entity's own controllers (client and server share the entity
 * object in this process, so no packet is needed).
 */
package software.bernie.geckolib.animatable;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public interface GeoEntity extends GeoAnimatable {
    @Override
    default double getTick(Object entity) {
        return ((Entity) entity).tickCount;
    }

    default void triggerAnim(@Nullable String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(((Entity) this).getId())
                .tryTriggerAnimation(controllerName, animName);
    }
}
