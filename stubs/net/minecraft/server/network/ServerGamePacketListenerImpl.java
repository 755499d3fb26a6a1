/*
 * Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; a teleport moves
 * the player at once, keeping the coordinates flagged relative as offsets.
 */
package net.minecraft.server.network;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.RelativeMovement;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public void teleport(double x, double y, double z, float yRot, float xRot, Set<RelativeMovement> relative) {
        player.moveTo(relative.contains(RelativeMovement.X) ? player.getX() + x : x,
                relative.contains(RelativeMovement.Y) ? player.getY() + y : y,
                relative.contains(RelativeMovement.Z) ? player.getZ() + z : z,
                relative.contains(RelativeMovement.Y_ROT) ? player.getYRot() + yRot : yRot,
                relative.contains(RelativeMovement.X_ROT) ? player.getXRot() + xRot : xRot);
    }
}
