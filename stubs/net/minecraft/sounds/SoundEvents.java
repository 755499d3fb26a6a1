// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays, registered under their vanilla ids.
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only the sounds listed here exist in this stub; the game's class declares many more, each
 * registered the same way when the class loads.
 */
public final class SoundEvents {
    public static final SoundEvent ARROW_HIT = reg("entity.arrow.hit");
    public static final SoundEvent CAMPFIRE_CRACKLE = reg("block.campfire.crackle");
    public static final SoundEvent FISHING_BOBBER_SPLASH = reg("entity.fishing_bobber.splash");
    public static final SoundEvent FISHING_BOBBER_THROW = reg("entity.fishing_bobber.throw");
    public static final SoundEvent FLINTANDSTEEL_USE = reg("item.flintandsteel.use");
    public static final SoundEvent GENERIC_DEATH = reg("entity.generic.death");
    public static final SoundEvent GENERIC_HURT = reg("entity.generic.hurt");
    public static final SoundEvent GLASS_HIT = reg("block.glass.hit");
    public static final SoundEvent GLASS_PLACE = reg("block.glass.place");
    public static final SoundEvent GLASS_STEP = reg("block.glass.step");
    public static final SoundEvent GRASS_HIT = reg("block.grass.hit");
    public static final SoundEvent GRASS_PLACE = reg("block.grass.place");
    public static final SoundEvent GRASS_STEP = reg("block.grass.step");
    public static final SoundEvent GRAVEL_HIT = reg("block.gravel.hit");
    public static final SoundEvent GRAVEL_PLACE = reg("block.gravel.place");
    public static final SoundEvent GRAVEL_STEP = reg("block.gravel.step");
    public static final SoundEvent LANTERN_BREAK = reg("block.lantern.break");
    public static final SoundEvent METAL_HIT = reg("block.metal.hit");
    public static final SoundEvent METAL_PLACE = reg("block.metal.place");
    public static final SoundEvent METAL_STEP = reg("block.metal.step");
    public static final SoundEvent PLAYER_ATTACK_CRIT = reg("entity.player.attack.crit");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = reg("entity.player.attack.sweep");
    public static final SoundEvent PLAYER_ATTACK_WEAK = reg("entity.player.attack.weak");
    public static final SoundEvent PLAYER_BIG_FALL = reg("entity.player.big_fall");
    public static final SoundEvent PLAYER_DEATH = reg("entity.player.death");
    public static final SoundEvent PLAYER_HURT = reg("entity.player.hurt");
    public static final SoundEvent PLAYER_HURT_DROWN = reg("entity.player.hurt_drown");
    public static final SoundEvent RAVAGER_ATTACK = reg("entity.ravager.attack");
    public static final SoundEvent RAVAGER_ROAR = reg("entity.ravager.roar");
    public static final SoundEvent SHOVEL_FLATTEN = reg("item.shovel.flatten");
    public static final SoundEvent STONE_HIT = reg("block.stone.hit");
    public static final SoundEvent STONE_PLACE = reg("block.stone.place");
    public static final SoundEvent STONE_STEP = reg("block.stone.step");
    public static final SoundEvent TRIDENT_HIT_GROUND = reg("item.trident.hit_ground");
    public static final SoundEvent TRIDENT_THROW = reg("item.trident.throw");
    public static final SoundEvent VILLAGER_AMBIENT = reg("entity.villager.ambient");
    public static final SoundEvent VILLAGER_NO = reg("entity.villager.no");
    public static final SoundEvent VILLAGER_YES = reg("entity.villager.yes");
    public static final SoundEvent WARDEN_HEARTBEAT = reg("entity.warden.heartbeat");
    public static final SoundEvent WOLF_DEATH = reg("entity.wolf.death");
    public static final SoundEvent WOLF_GROWL = reg("entity.wolf.growl");
    public static final SoundEvent WOLF_HOWL = reg("entity.wolf.howl");
    public static final SoundEvent WOLF_HURT = reg("entity.wolf.hurt");
    public static final SoundEvent WOOD_HIT = reg("block.wood.hit");
    public static final SoundEvent WOOD_PLACE = reg("block.wood.place");
    public static final SoundEvent WOOD_STEP = reg("block.wood.step");
    public static final SoundEvent WOOL_HIT = reg("block.wool.hit");
    public static final SoundEvent WOOL_PLACE = reg("block.wool.place");
    public static final SoundEvent WOOL_STEP = reg("block.wool.step");

    private static SoundEvent reg(String id) {
        ResourceLocation loc = ResourceLocation.withDefaultNamespace(id);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, loc, SoundEvent.createVariableRangeEvent(loc));
    }

    private SoundEvents() {}
}
