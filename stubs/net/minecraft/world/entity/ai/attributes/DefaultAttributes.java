/*
 * Stand-in for Minecraft's DefaultAttributes: the attribute set of each living entity type, as
 * filled by EntityAttributeCreationEvent (the vanilla mobs' own sets built in); a type without one gets
 * the living defaults.
 */
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    /** Written by the stand-in start when it fires EntityAttributeCreationEvent. */
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>(Map.of(EntityType.PLAYER, Player.createAttributes().build()));

    static {
        // The vanilla mobs: health, speed and blow as in the game.
        SUPPLIERS.put(EntityType.VILLAGER, mob(20, 0.5, 0).add(Attributes.FOLLOW_RANGE, 48).build());
        SUPPLIERS.put(EntityType.ZOMBIE, mob(20, 0.23, 3).add(Attributes.FOLLOW_RANGE, 35).add(Attributes.ARMOR, 2).build());
        SUPPLIERS.put(EntityType.IRON_GOLEM, mob(100, 0.25, 15).add(Attributes.KNOCKBACK_RESISTANCE, 1).build());
        SUPPLIERS.put(EntityType.SHEEP, mob(8, 0.23, 0).build());
        SUPPLIERS.put(EntityType.COW, mob(10, 0.2, 0).build());
        SUPPLIERS.put(EntityType.PIG, mob(10, 0.25, 0).build());
        SUPPLIERS.put(EntityType.CHICKEN, mob(4, 0.25, 0).build());
        SUPPLIERS.put(EntityType.RABBIT, mob(3, 0.3, 0).build());
        SUPPLIERS.put(EntityType.WOLF, mob(8, 0.3, 4).build());
        SUPPLIERS.put(EntityType.CAT, mob(10, 0.3, 3).build());
    }

    private static AttributeSupplier.Builder mob(double health, double speed, double damage) {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, health).add(Attributes.MOVEMENT_SPEED, speed).add(Attributes.ATTACK_DAMAGE, damage);
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        return SUPPLIERS.computeIfAbsent(type, t -> LivingEntity.createLivingAttributes().build());
    }
}
