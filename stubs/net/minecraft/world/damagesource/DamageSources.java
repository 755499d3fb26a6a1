/*
 * Stand-in for Minecraft's DamageSources: sources of the damage types the mod and the stand-ins
 * deal, under their vanilla ids.
 */
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Each call builds a new source, where the game hands out shared instances for the types without
 * entities.
 */
public class DamageSources {
    private static final DamageType GENERIC = type("generic", "generic");
    private static final DamageType GENERIC_KILL = type("generic_kill", "genericKill");
    private static final DamageType MAGIC = type("magic", "magic");
    private static final DamageType WITHER = type("wither", "wither");
    private static final DamageType FALL = type("fall", "fall");
    private static final DamageType DROWN = type("drown", "drown");
    private static final DamageType STARVE = type("starve", "starve");
    private static final DamageType LIGHTNING = type("lightning_bolt", "lightningBolt");
    private static final DamageType MOB = type("mob_attack", "mob");
    private static final DamageType PLAYER = type("player_attack", "player");
    private static final DamageType ARROW = type("arrow", "arrow");
    private static final DamageType EXPLOSION = type("explosion", "explosion");

    private static DamageType type(String id, String msgId) { return new DamageType(ResourceLocation.withDefaultNamespace(id), msgId); }
    public DamageSource generic() { return new DamageSource(GENERIC, null, null); }
    public DamageSource genericKill() { return new DamageSource(GENERIC_KILL, null, null); }
    public DamageSource magic() { return new DamageSource(MAGIC, null, null); }
    public DamageSource wither() { return new DamageSource(WITHER, null, null); }
    public DamageSource fall() { return new DamageSource(FALL, null, null); }
    public DamageSource drown() { return new DamageSource(DROWN, null, null); }
    public DamageSource starve() { return new DamageSource(STARVE, null, null); }
    public DamageSource lightningBolt() { return new DamageSource(LIGHTNING, null, null); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(MOB, mob, mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource(PLAYER, player, player); }
    public DamageSource arrow(Entity arrow, @Nullable Entity owner) { return new DamageSource(ARROW, arrow, owner); }
    /**
     * The game switches to the player_explosion type when both entities are given; here every
     * explosion has the explosion type.
     */
    public DamageSource explosion(@Nullable Entity source, @Nullable Entity attacker) { return new DamageSource(EXPLOSION, source, attacker); }
}
