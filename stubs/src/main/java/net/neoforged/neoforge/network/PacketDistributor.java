// Stand-in for NeoForge's PacketDistributor, written from this project's callers (stub host).
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null)
            throw new IllegalStateException("Cannot send " + payload.type().id() + ": not connected to a server");
        connection.send(payload);
        for (CustomPacketPayload more : payloads)
            connection.send(more);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Each payload goes out as its own packet in this stub, while NeoForge sends any extra
        // payloads together with the first one in a single bundle packet.
        player.connection.send(payload);
        for (CustomPacketPayload more : payloads)
            player.connection.send(more);
    }

    /** To every player tracking the entity, and to the entity itself when it is a player. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (!(entity.level() instanceof ServerLevel level))
            throw new UnsupportedOperationException("Cannot send to players tracking a client-side entity");
        for (ServerPlayer player : level.getPlayersTrackingAndSelf(entity))
            sendToPlayer(player, payload, payloads);
    }
}
