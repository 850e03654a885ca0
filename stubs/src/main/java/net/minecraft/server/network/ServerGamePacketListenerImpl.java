// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server end of one player's
// connection, written from this project's callers (stub host). Payloads cross only as bytes. The
// local player's connection delivers to its ClientPacketListener; another player's connection has
// no client and records the payloads it is sent (decoded). Vanilla packets are plain messages.
package net.minecraft.server.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.HostPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;
    private final ClientPacketListener client;
    private final List<CustomPacketPayload> received = new ArrayList<>();
    private final Deque<Object> inbound = new ArrayDeque<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player, ClientPacketListener client) {
        this.server = server;
        this.player = player;
        this.client = client;
    }

    /** Encodes the payload; the client decodes it on its next tick (or it is recorded, decoded). */
    public void send(CustomPacketPayload payload) {
        byte[] bytes = NetworkRegistry.encode(payload, PacketFlow.CLIENTBOUND);
        if (this.client != null)
            this.client.receive(bytes);
        else
            this.received.add(NetworkRegistry.decode(bytes, PacketFlow.CLIENTBOUND));
    }

    /** What a connection without a client has been sent, decoded, in order. */
    public List<CustomPacketPayload> receivedPayloads() {
        return this.received;
    }

    /** Bytes of a payload from the client, or a vanilla message, handled on the next server tick. */
    public void receive(Object message) {
        this.inbound.add(message);
    }

    @SuppressWarnings("unchecked")
    public void tick() {
        while (!this.inbound.isEmpty()) {
            Object message = this.inbound.poll();
            if (message instanceof byte[] bytes)
                NetworkRegistry.handle(bytes, PacketFlow.SERVERBOUND, new HostPayloadContext(this.player, PacketFlow.SERVERBOUND, this.server::execute));
            else
                ((Consumer<ServerGamePacketListenerImpl>) message).accept(this);
        }
    }

    // Serverbound vanilla packets.

    /** A right click at a point on an entity (the point relative to the entity). */
    public void handleInteractAt(int entityId, Vec3 hit, InteractionHand hand) {
        Entity target = this.player.level().getEntity(entityId);
        if (target != null && this.player.distanceToSqr(target) < 36.0D)
            target.interactAt(this.player, hit, hand);
    }

    public void handleContainerButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = this.player.containerMenu;
        // A click that clickMenuButton accepts is not followed by broadcastChanges here, unlike
        // Minecraft, which then broadcasts the menu's changes.
        if (menu.containerId == containerId && !this.player.isSpectator() && menu.stillValid(this.player))
            menu.clickMenuButton(this.player, buttonId);
    }

    public void handleContainerClose(int containerId) {
        if (this.player.containerMenu.containerId == containerId) {
            this.player.containerMenu.removed(this.player);
            this.player.containerMenu = this.player.inventoryMenu;
        }
    }

    // Clientbound vanilla packets: nothing for a connection without a client.

    private void toClient(Consumer<ClientPacketListener> message) {
        if (this.client != null)
            this.client.receive(message);
    }

    public void sendAddEntity(Entity entity) {
        int id = entity.getId();
        String name = entity instanceof Player player ? player.getGameProfile().getName() : null;
        var type = entity.getType();
        var uuid = entity.getUUID();
        double x = entity.getX(), y = entity.getY(), z = entity.getZ();
        float yRot = entity.getYRot(), xRot = entity.getXRot();
        byte[] data = packEntityData(entity, true);
        this.toClient(client -> client.handleAddEntity(type, id, uuid, name, x, y, z, yRot, xRot, data));
    }

    public void sendRemoveEntity(int id) {
        this.toClient(client -> client.handleRemoveEntity(id));
    }

    /** Position, rotation, changed synced data (may be null) and slot contents of a tracked entity. */
    public void sendEntityState(Entity entity, byte[] data) {
        int id = entity.getId();
        double x = entity.getX(), y = entity.getY(), z = entity.getZ();
        float yRot = entity.getYRot(), xRot = entity.getXRot();
        this.toClient(client -> client.handleEntityState(entity, id, x, y, z, yRot, xRot, data));
    }

    public void sendGameMode(GameType gameMode) {
        this.toClient(client -> client.handleGameMode(gameMode));
    }

    public void sendSystemMessage(String text, boolean actionBar) {
        this.toClient(client -> client.handleSystemMessage(text, actionBar));
    }

    /** Opens a menu's screen on the client: the opener runs there with the client's listener. */
    public void sendOpenScreen(Consumer<ClientPacketListener> opener) {
        this.toClient(opener);
    }

    public void sendCloseContainer() {
        this.toClient(ClientPacketListener::handleContainerClose);
    }

    public static byte[] packEntityData(Entity entity, boolean all) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        if (all)
            entity.getEntityData().packAll(buffer);
        else
            entity.getEntityData().packDirty(buffer);
        ByteBuf raw = buffer.unwrap();
        byte[] bytes = new byte[raw.readableBytes()];
        raw.readBytes(bytes);
        return bytes;
    }
}
