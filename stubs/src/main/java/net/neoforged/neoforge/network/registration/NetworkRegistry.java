// Stand-in for NeoForge's NetworkRegistry: the registered payload types, and how a payload turns
// into bytes and back into a handled payload, written from this project's callers (stub host).
// Both sides of the one JVM share it, as in single player.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new ConcurrentHashMap<>();

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, PacketFlow flow, String version) {
        // The version is stored but never compared, so a payload of any version matches, while
        // NeoForge negotiates payload versions with the other side when connecting and refuses a
        // mismatch.
        Registration<T> registration = new Registration<>(type, codec, handler, flow, version);
        if (PAYLOADS.putIfAbsent(type.id(), registration) != null)
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
    }

    /** Writes the payload's id and its codec's bytes; refuses a type nobody registered for this direction. */
    public static byte[] encode(CustomPacketPayload payload, PacketFlow flow) {
        Registration<?> registration = registration(payload.type().id(), flow);
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        buffer.writeUtf(payload.type().id().toString(), 32767);
        registration.encodeUnchecked(buffer, payload);
        ByteBuf raw = buffer.unwrap();
        byte[] bytes = new byte[raw.readableBytes()];
        raw.readBytes(bytes);
        return bytes;
    }

    public static CustomPacketPayload decode(byte[] bytes, PacketFlow flow) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        ResourceLocation id = ResourceLocation.parse(buffer.readUtf(32767));
        CustomPacketPayload payload = registration(id, flow).codec().decode(buffer);
        if (buffer.readableBytes() > 0)
            throw new IllegalStateException("Payload " + id + " left " + buffer.readableBytes() + " bytes unread");
        return payload;
    }

    /** Decodes the bytes and runs the handler registered for them. */
    public static void handle(byte[] bytes, PacketFlow flow, IPayloadContext context) {
        CustomPacketPayload payload = decode(bytes, flow);
        registration(payload.type().id(), flow).handleUnchecked(payload, context);
    }

    private static Registration<?> registration(ResourceLocation id, PacketFlow flow) {
        Registration<?> registration = PAYLOADS.get(id);
        if (registration == null)
            throw new IllegalStateException("Unregistered payload type " + id);
        // Each id holds exactly one direction here because this stub has no bidirectional
        // registration, while NeoForge's registrar also offers playBidirectional, whose payloads
        // pass both ways.
        if (registration.flow() != flow)
            throw new IllegalStateException("Payload " + id + " is registered " + registration.flow() + ", not " + flow);
        return registration;
    }

    private record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, PacketFlow flow, String version) {
        @SuppressWarnings("unchecked")
        void encodeUnchecked(RegistryFriendlyByteBuf buffer, CustomPacketPayload payload) {
            this.codec.encode(buffer, (T) payload);
        }

        @SuppressWarnings("unchecked")
        void handleUnchecked(CustomPacketPayload payload, IPayloadContext context) {
            this.handler.handle((T) payload, context);
        }
    }
}
