/*
 * Stand-in for Minecraft's Animal: a passive ageable mob.
 */
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    /** As the game's loot tables: a farm animal drops its raw meat. */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHitByPlayer) {
        // Only raw meat drops here. The game's loot tables also give leather, feathers or hide,
        // and cooked meat from a burning animal.
        Item meat = this instanceof Cow ? Items.BEEF : this instanceof Pig ? Items.PORKCHOP : this instanceof Sheep ? Items.MUTTON
                : this instanceof Chicken ? Items.CHICKEN : this instanceof Rabbit ? Items.RABBIT : Items.AIR;
        spawnAtLocation(new ItemStack(meat, this instanceof Cow || this instanceof Pig ? 1 + getRandom().nextInt(3) : 1));
    }
}
