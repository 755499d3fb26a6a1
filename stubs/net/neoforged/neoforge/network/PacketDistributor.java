/* Stand-in for NeoForge's PacketDistributor: sends payloads to a player's client; the one player's client runs in-process. */
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        PayloadRegistrar.deliver(payload);
        for (CustomPacketPayload p : payloads) PayloadRegistrar.deliver(p);
    }
}
