/*
 * Stand-in for Minecraft's DamageSource: a damage type with the entity that dealt the hit
 * directly and the one that caused it.
 */
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final DamageType type;
    @Nullable private final Entity directEntity, causingEntity;

    public DamageSource(DamageType type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public boolean is(TagKey<DamageType> tag) { return tag.has(type.id()); }
    @Nullable public Entity getEntity() { return causingEntity; }
    @Nullable public Vec3 getSourcePosition() { return directEntity != null ? directEntity.position() : null; }

    /**
     * Gives a plain English literal, where the game builds a translatable death.attack.<msgId>
     * message from the names.
     */
    public Component getLocalizedDeathMessage(LivingEntity killed) {
        String name = killed.getName().getString();
        return Component.literal(causingEntity != null ? name + " was slain by " + causingEntity.getName().getString()
                : name + " died (" + type.msgId() + ")");
    }
}
