// Stand-in for Minecraft's SoundType: the sounds a block makes when stepped on, placed and hit.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class SoundType {
    public static final SoundType STONE = new SoundType(SoundEvents.STONE_STEP, SoundEvents.STONE_PLACE, SoundEvents.STONE_HIT);
    public static final SoundType WOOD = new SoundType(SoundEvents.WOOD_STEP, SoundEvents.WOOD_PLACE, SoundEvents.WOOD_HIT);
    public static final SoundType GRAVEL = new SoundType(SoundEvents.GRAVEL_STEP, SoundEvents.GRAVEL_PLACE, SoundEvents.GRAVEL_HIT);
    public static final SoundType GRASS = new SoundType(SoundEvents.GRASS_STEP, SoundEvents.GRASS_PLACE, SoundEvents.GRASS_HIT);
    public static final SoundType GLASS = new SoundType(SoundEvents.GLASS_STEP, SoundEvents.GLASS_PLACE, SoundEvents.GLASS_HIT);
    public static final SoundType WOOL = new SoundType(SoundEvents.WOOL_STEP, SoundEvents.WOOL_PLACE, SoundEvents.WOOL_HIT);
    public static final SoundType METAL = new SoundType(SoundEvents.METAL_STEP, SoundEvents.METAL_PLACE, SoundEvents.METAL_HIT);

    /**
     * The game's SoundType also holds volume, pitch and break and fall sounds; this stub keeps
     * only step, place and hit.
     */
    private final SoundEvent stepSound, placeSound, hitSound;

    public SoundType(SoundEvent stepSound, SoundEvent placeSound, SoundEvent hitSound) {
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
    }

    public SoundEvent getStepSound() { return stepSound; }
    public SoundEvent getPlaceSound() { return placeSound; }
    public SoundEvent getHitSound() { return hitSound; }
}
