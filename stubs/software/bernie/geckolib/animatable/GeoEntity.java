/*
 * Stand-in for GeckoLib's GeoEntity: an animated entity. Its clock is its tickCount. A trigger on
 * the client goes to the entity's own controllers; one on the server is sent to the client's copy
 * of the entity, as GeckoLib's packet does.
 */
package software.bernie.geckolib.animatable;

import javax.annotation.Nullable;

import net.minecraft.client.ClientHost;
import net.minecraft.world.entity.Entity;

public interface GeoEntity extends GeoAnimatable {
    @Override
    default double getTick(Object entity) {
        return ((Entity) entity).tickCount;
    }

    default void triggerAnim(@Nullable String controllerName, String animName) {
        Entity self = (Entity) this;
        if (!self.level().isClientSide) {
            if (ClientHost.tracked(self) instanceof GeoEntity copy) copy.triggerAnim(controllerName, animName);
            return;
        }
        getAnimatableInstanceCache().getManagerForId(self.getId()).tryTriggerAnimation(controllerName, animName);
    }
}
