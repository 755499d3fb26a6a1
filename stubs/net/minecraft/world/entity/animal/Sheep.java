/*
 * Stand-in for Minecraft's Sheep: can be sheared once, dropping one to three white wool.
 */
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Sheep extends Animal {
    private boolean sheared;

    public Sheep(EntityType<? extends Sheep> type, Level level) { super(type, level); }

    public boolean readyForShearing() { return isAlive() && !sheared && !isBaby(); }

    /**
     * Ignores source and plays no sound. The game plays the shearing sound and drops wool of the
     * sheep's own colour.
     */
    public void shear(SoundSource source) {
        sheared = true;
        int n = 1 + getRandom().nextInt(3);
        for (int i = 0; i < n; i++) spawnAtLocation(new ItemStack(Items.WHITE_WOOL));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Sheared", sheared);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        sheared = tag.getBoolean("Sheared");
    }
}
