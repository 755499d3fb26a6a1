/*
 * Stand-in for Minecraft's LocalPlayer: the console's player on the client side, with the
 * movement input the keys would fill. Its game mode is the one the server holds for the same
 * player (the game reads it from the player list the server sends).
 */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends AbstractClientPlayer {
    public Input input = new Input();

    public LocalPlayer(Level level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public boolean isCreative() {
        Player server = level().getPlayerByUUID(getUUID());
        return server != null && server != this && server.isCreative();
    }

    @Override
    public boolean isSpectator() {
        Player server = level().getPlayerByUUID(getUUID());
        return server != null && server != this && server.isSpectator();
    }
}
