/*
 * Stand-in for GeckoLib's BakedGeoModel: the bone tree of a .geo.json model.
 */
package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Optional;

/**
 * This stub holds only the bone tree; GeckoLib's record also carries the model's properties.
 */
public record BakedGeoModel(List<GeoBone> topLevelBones) {
    public Optional<GeoBone> getBone(String name) {
        return find(topLevelBones, name);
    }

    private static Optional<GeoBone> find(List<GeoBone> bones, String name) {
        for (GeoBone b : bones) {
            if (b.getName().equals(name)) return Optional.of(b);
            Optional<GeoBone> child = find(b.getChildBones(), name);
            if (child.isPresent()) return child;
        }
        return Optional.empty();
    }
}
