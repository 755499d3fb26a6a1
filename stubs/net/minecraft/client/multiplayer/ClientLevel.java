/*
 * Stand-in for Minecraft's ClientLevel: the world as the client sees it, with its own copies of the
 * entities near the player. track() does what the server's entity tracking packets do: a copy is
 * made through the entity's type when the entity comes in range, takes the server entity's state
 * every tick, and goes when the entity leaves or is removed. tick() ticks the copies client-side.
 * Blocks, light, time and weather are read from the server's world, as its chunk and time packets
 * would tell them.
 */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ClientLevel extends Level {
    private final ServerLevel world;

    public ClientLevel(ServerLevel world) {
        super(true);
        this.world = world;
        setDefaultSpawnPos(world.getSharedSpawnPos(), world.getSharedSpawnAngle());
    }

    @Override
    @Nullable
    public MinecraftServer getServer() { return null; }
    @Override
    public RegistryAccess registryAccess() { return world.registryAccess(); }
    @Override
    public RecipeManager getRecipeManager() { return world.getRecipeManager(); }
    @Override
    public DamageSources damageSources() { return world.damageSources(); }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof AbstractClientPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) { return world.getBlockState(pos); }
    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) { return world.getBlockEntity(pos); }
    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) { return world.getBrightness(layer, pos); }
    @Override
    public int getHeight(Heightmap.Types type, int x, int z) { return world.getHeight(type, x, z); }

    /** The server's tracking: copies of the entities within range of the player come, follow their entity, and go. */
    public void track(LocalPlayer player, double range) {
        Map<Integer, Entity> copies = new HashMap<>();
        for (Entity e : entities) if (e != player) copies.put(e.getId(), e);
        for (Entity from : world.getEntities(null, player.getBoundingBox().inflate(range))) {
            // the player's own body reaches the client as the LocalPlayer
            if (from.getUUID().equals(player.getUUID())) continue;
            Entity to = copies.remove(from.getId());
            if (to == null) {
                to = from.getType().create(this);
                if (to == null) continue;
                to.setId(from.getId());
                to.setUUID(from.getUUID());
                copy(from, to);
                addFreshEntity(to);
            } else copy(from, to);
        }
        for (Entity gone : copies.values()) gone.remove(Entity.RemovalReason.DISCARDED);
        dropRemoved();
    }

    /** What the tracking packets carry: position, rotation, motion, flags, pose, synced data, health and equipment. */
    public static void copy(Entity from, Entity to) {
        to.setPos(from.getX(), from.getY(), from.getZ());
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        to.setDeltaMovement(from.getDeltaMovement());
        to.setOnGround(from.onGround());
        to.setSprinting(from.isSprinting());
        to.setShiftKeyDown(from.isShiftKeyDown());
        to.setSwimming(from.isSwimming());
        to.setInvisible(from.isInvisible());
        to.setRemainingFireTicks(from.getRemainingFireTicks());
        to.setCustomName(from.hasCustomName() ? from.getName() : null);
        to.getEntityData().assignValues(from.getEntityData());
        if (to.getPose() != from.getPose()) to.setPose(from.getPose());
        if (from instanceof ItemEntity item) ((ItemEntity) to).setItem(item.getItem());
        if (!(from instanceof LivingEntity f) || !(to instanceof LivingEntity t)) return;
        t.yHeadRot = f.yHeadRot;
        t.yBodyRot = f.yBodyRot;
        AttributeInstance max = t.getAttribute(Attributes.MAX_HEALTH);
        if (max != null) max.setBaseValue(f.getMaxHealth());
        t.setHealth(f.getHealth());
        if (f.getLastDamageSource() != null && f.getLastDamageSource() != t.getLastDamageSource())
            t.handleDamageEvent(f.getLastDamageSource());
        t.getActiveEffectsMap().clear();
        t.getActiveEffectsMap().putAll(f.getActiveEffectsMap());
        for (EquipmentSlot slot : EquipmentSlot.values()) t.setItemSlot(slot, f.getItemBySlot(slot));
    }

    /** The client tick: time and weather as the server sent them, then the copies tick (the player's is taken whole). */
    public void tick() {
        gameTime = world.getGameTime();
        dayTime = world.getDayTime();
        raining = world.isRaining();
        thundering = world.isThundering();
        for (Entity e : List.copyOf(entities)) if (!e.isRemoved() && !(e instanceof LocalPlayer)) e.tick();
        dropRemoved();
    }
}
