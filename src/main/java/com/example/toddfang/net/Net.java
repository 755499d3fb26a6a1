/*
 * Registers and sends two server-to-client payloads under the "toddfang" namespace. Stamina
 * carries chase state to ToddChaseClient, and the empty Loop payload triggers ToddFear.onLoop.
 * register must be hooked to the payload registration event before send is used, and both sides
 * must register under the same version string.
 */
package com.example.toddfang.net;

import com.example.toddfang.client.ToddChaseClient;
import com.example.toddfang.client.ToddFear;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Networking: the stamina state, and the loop signal that resets the fear clock.
 */
public final class Net {
    /**
     * Passed to the registrar, so peers that register a different string are treated as
     * incompatible.
     */
    private static final String VERSION = "5";

    /**
     * Builds a payload type id toddfang:<path>, so each payload needs its own path.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> id(String path) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("toddfang", path));
    }

    public static void register(RegisterPayloadHandlersEvent e) {
        PayloadRegistrar r = e.registrar(VERSION);
        // Stamina messages go only from server to client and are handed straight to
        // ToddChaseClient.accept.
        r.playToClient(Stamina.TYPE, Stamina.CODEC, (Stamina m, IPayloadContext ctx) -> ToddChaseClient.accept(m));
        // The loop signal is consumed purely to reset the fear clock.
        r.playToClient(Loop.TYPE, Loop.CODEC, (Loop m, IPayloadContext ctx) -> ToddFear.onLoop());
    }

    /**
     * Sends one payload to a single player, and only that player's client receives it.
     */
    public static void send(ServerPlayer sp, CustomPacketPayload msg) {
        PacketDistributor.sendToPlayer(sp, msg);
    }

    private Net() {}

    // ---- Payloads ------------------------------------------------------------

    /** Stamina value, whether chased, whether exhausted, the stumble ticks and
     * variant, and a seed. */
    public record Stamina(float value, boolean chased, boolean exhausted,
                          int stumbleTicks, int variant, int seed) implements CustomPacketPayload {
        public static final Type<Stamina> TYPE = id("stamina");
        static final StreamCodec<FriendlyByteBuf, Stamina> CODEC =
                CustomPacketPayload.codec(Stamina::encode, Stamina::decode);
        /**
         * Field order here must match decode exactly; the VarInts take fewer bytes for small
         * non-negative values, while the seed is always written as four bytes.
         */
        void encode(FriendlyByteBuf b) {
            b.writeFloat(value);
            b.writeBoolean(chased);
            b.writeBoolean(exhausted);
            b.writeVarInt(stumbleTicks);
            b.writeVarInt(variant);
            b.writeInt(seed);
        }
        static Stamina decode(FriendlyByteBuf b) {
            return new Stamina(b.readFloat(), b.readBoolean(), b.readBoolean(),
                    b.readVarInt(), b.readVarInt(), b.readInt());
        }
        @Override public Type<Stamina> type() { return TYPE; }
    }

    /** The loop marker: the fear clock resets. */
    public record Loop() implements CustomPacketPayload {
        public static final Type<Loop> TYPE = id("loop");
        /**
         * A unit codec writes no bytes and always decodes to this one shared instance.
         */
        static final StreamCodec<FriendlyByteBuf, Loop> CODEC = StreamCodec.unit(new Loop());
        @Override public Type<Loop> type() { return TYPE; }
    }
}
