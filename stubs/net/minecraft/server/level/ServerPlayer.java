/*
 * Stand-in for Minecraft's ServerPlayer: the connected player on the server, with its game mode,
 * respawn point and connection; system messages go to stdout (without colour codes).
 */
package net.minecraft.server.level;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private GameType gameMode = GameType.SURVIVAL;
    @Nullable private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        // The game gives spectators no instant building and also grants flight in both modes; this
        // stub sets instabuild for spectators and leaves flight alone.
        getAbilities().invulnerable = getAbilities().instabuild = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        return true;
    }

    @Override public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    @Nullable public BlockPos getRespawnPosition() { return respawnPosition; }
    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }

    /**
     * Angle, forced and sendMessage are ignored here; the game also stores the angle and the
     * forced flag with the point.
     */
    public void setRespawnPosition(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        respawnDimension = dimension;
        respawnPosition = pos;
    }

    public void sendSystemMessage(Component message) { System.out.println(ChatFormatting.stripFormatting(message.getString())); }

    /** A new body after death takes over the old one's game mode and respawn point; mods copy the rest on Clone. */
    public void restoreFrom(ServerPlayer that) {
        setGameMode(that.gameMode);
        respawnDimension = that.respawnDimension;
        respawnPosition = that.respawnPosition;
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that));
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (dead) sendSystemMessage(source.getLocalizedDeathMessage(this));
    }
}
