/*
 * Stand-in for Minecraft's LocalPlayer: the console's player on the client side, with the
 * movement input the keys would fill, and the game mode the server sends.
 */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class LocalPlayer extends AbstractClientPlayer {
    public Input input = new Input();
    /** The game mode the server holds for this player, as its player list tells the client. */
    public GameType gameMode = GameType.SURVIVAL;

    public LocalPlayer(Level level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    @Override
    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
}
