// Stand-in for Minecraft's BannerPatterns: the keys of the vanilla banner patterns the mod uses, and their registration.
package net.minecraft.world.level.block.entity;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class BannerPatterns {
    public static final ResourceKey<BannerPattern> BORDER = create("border");
    public static final ResourceKey<BannerPattern> STRIPE_CENTER = create("stripe_center");

    /** Fills a world's banner-pattern registry with these patterns, as the game's built-in data pack does. */
    public static void bootstrap(Registry<BannerPattern> registry) {
        for (ResourceKey<BannerPattern> key : List.of(BORDER, STRIPE_CENTER)) {
            Registry.register(registry, key, new BannerPattern(key.location(), "block.minecraft.banner." + key.location().getPath()));
        }
    }

    private static ResourceKey<BannerPattern> create(String name) {
        return ResourceKey.create(Registries.BANNER_PATTERN, ResourceLocation.withDefaultNamespace(name));
    }
}
