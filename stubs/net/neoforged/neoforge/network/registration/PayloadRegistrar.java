/*
 * Stand-in for NeoForge's PayloadRegistrar: keeps each clientbound payload type with its codec and
 * handler. deliver (used by PacketDistributor) encodes the payload, decodes it back through the same
 * codec, as the client end of a connection would, and hands the copy to the client handler.
 */
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private static final Map<CustomPacketPayload.Type<?>, Clientbound<?>> CLIENTBOUND = new HashMap<>();

    /** Both ends of the in-process connection register the same version, so it always matches. */
    public PayloadRegistrar(String version) {}

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (CLIENTBOUND.putIfAbsent(type, new Clientbound<>(codec, handler)) != null)
            throw new IllegalStateException("payload registered twice: " + type);
        return this;
    }

    /** Sends the payload over the in-process connection to the client's handler. */
    public static void deliver(CustomPacketPayload payload) {
        Clientbound<?> c = CLIENTBOUND.get(payload.type());
        if (c == null) throw new IllegalStateException("unregistered clientbound payload: " + payload.type());
        c.receive(payload);
    }

    private record Clientbound<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void receive(CustomPacketPayload payload) {
            FriendlyByteBuf buf = new FriendlyByteBuf();
            codec.encode(buf, (T) payload);
            handler.handle(codec.decode(buf), new IPayloadContext() {});
        }
    }
}
