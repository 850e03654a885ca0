// Stand-in for NeoForge's PayloadRegistrar, written from this project's callers (stub host).
package net.neoforged.neoforge.network.registration;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private final String version;
    private final List<PayloadRegistration> registered;

    /** Each registration is also added to the given list. */
    public PayloadRegistrar(String version, List<PayloadRegistration> registered) {
        this.version = version;
        this.registered = registered;
    }

    /**
     * This stub has no optional or executesOn settings, so every payload is required and its
     * handler is stored as given, while NeoForge lets a registrar mark payloads optional or pick
     * the handling thread.
     */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.register(type, codec, handler, PacketFlow.SERVERBOUND, this.version);
        this.registered.add(new PayloadRegistration(type.id(), this.version, PacketFlow.SERVERBOUND));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.register(type, codec, handler, PacketFlow.CLIENTBOUND, this.version);
        this.registered.add(new PayloadRegistration(type.id(), this.version, PacketFlow.CLIENTBOUND));
        return this;
    }
}
