// Stand-in for Minecraft's ClientPacketListener: the client end of the connection, written from
// this project's callers (stub host). What the server sends waits here until the client's next
// tick; payload work queued through IPayloadContext.enqueueWork runs right after, on that tick.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import io.wispforest.accessories.impl.AccessoriesSync;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.HostPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Handlers take plain values or queued lambdas, and sending hands data straight to the server's
 * listener object, unlike Minecraft's, whose handlers take packet objects and whose sending goes
 * through a network connection.
 */
public class ClientPacketListener {
    private final Minecraft minecraft;
    private final ClientLevel level;
    private final Deque<Object> inbound = new ArrayDeque<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ServerGamePacketListenerImpl server;
    private int localPlayerId;

    public ClientPacketListener(Minecraft minecraft, ClientLevel level) {
        this.minecraft = minecraft;
        this.level = level;
    }

    /** Joins this end to the server's end of the local player's connection. */
    public void connectTo(ServerGamePacketListenerImpl server, int localPlayerId) {
        this.server = server;
        this.localPlayerId = localPlayerId;
    }

    public ClientLevel getLevel() {
        return this.level;
    }

    /** Encodes the payload; the server decodes and handles it on its next tick. */
    public void send(CustomPacketPayload payload) {
        this.server.receive(NetworkRegistry.encode(payload, PacketFlow.SERVERBOUND));
    }

    /** Payload bytes or a vanilla message from the server. */
    public void receive(Object message) {
        this.inbound.add(message);
    }

    @SuppressWarnings("unchecked")
    public void tick() {
        while (!this.inbound.isEmpty()) {
            Object message = this.inbound.poll();
            if (message instanceof byte[] bytes)
                NetworkRegistry.handle(bytes, PacketFlow.CLIENTBOUND, new HostPayloadContext(this.minecraft.player, PacketFlow.CLIENTBOUND, this.tasks::add));
            else
                ((Consumer<ClientPacketListener>) message).accept(this);
        }
        for (Runnable task = this.tasks.poll(); task != null; task = this.tasks.poll())
            task.run();
    }

    // Serverbound vanilla packets.

    public void sendInteractAt(int entityId, Vec3 hit, InteractionHand hand) {
        this.server.receive((Consumer<ServerGamePacketListenerImpl>) connection -> connection.handleInteractAt(entityId, hit, hand));
    }

    public void sendContainerButtonClick(int containerId, int buttonId) {
        this.server.receive((Consumer<ServerGamePacketListenerImpl>) connection -> connection.handleContainerButtonClick(containerId, buttonId));
    }

    public void sendContainerClose(int containerId) {
        this.server.receive((Consumer<ServerGamePacketListenerImpl>) connection -> connection.handleContainerClose(containerId));
    }

    // Clientbound vanilla packets.

    /** Makes the client copy of a newly tracked entity (the local player already has its own). */
    public void handleAddEntity(EntityType<?> type, int id, UUID uuid, String playerName, double x, double y, double z, float yRot, float xRot, byte[] data) {
        if (id == this.localPlayerId)
            return;
        // A player's profile is built from the passed name, while Minecraft's listener takes it
        // from its player list and skips a player that is not listed yet.
        Entity entity = playerName != null ? new RemotePlayer(this.level, new GameProfile(uuid, playerName)) : type.create(this.level);
        entity.setId(id);
        entity.setUUID(uuid);
        entity.setPos(x, y, z);
        entity.setYRot(yRot);
        entity.setXRot(xRot);
        // Synced data arrives with the add here; in Minecraft it comes in a separate entity-data
        // packet.
        entity.getEntityData().unpack(new FriendlyByteBuf(Unpooled.wrappedBuffer(data)));
        this.level.addFreshEntity(entity);
    }

    public void handleRemoveEntity(int id) {
        Entity entity = this.level.getEntity(id);
        if (entity != null)
            entity.discard();
    }

    /** Brings the client copy in line with the server copy's position, synced data and slots. */
    public void handleEntityState(Entity serverCopy, int id, double x, double y, double z, float yRot, float xRot, byte[] data) {
        // No Minecraft handler matches this: it reads the server's own entity object, which a real
        // client never holds.
        Entity entity = this.level.getEntity(id);
        if (entity == null)
            return;
        entity.setPos(x, y, z);
        entity.setYRot(yRot);
        entity.setXRot(xRot);
        if (data != null)
            entity.getEntityData().unpack(new FriendlyByteBuf(Unpooled.wrappedBuffer(data)));
        if (serverCopy instanceof LivingEntity living && entity instanceof LivingEntity clientLiving)
            AccessoriesSync.copyContents(living, clientLiving);
        if (id == this.localPlayerId && serverCopy instanceof Player serverPlayer && entity instanceof Player localPlayer)
            copyInventory(serverPlayer.getInventory(), localPlayer.getInventory());
    }

    private static void copyInventory(Inventory from, Inventory to) {
        for (int slot = 0; slot < from.getContainerSize(); slot++)
            if (!ItemStack.matches(from.getItem(slot), to.getItem(slot)))
                to.setItem(slot, from.getItem(slot).copy());
        to.selected = from.selected;
    }

    public void handleGameMode(GameType gameMode) {
        if (this.minecraft.player != null)
            this.minecraft.player.setGameMode(gameMode);
    }

    public void handleSystemMessage(String text, boolean actionBar) {
        if (this.minecraft.player != null)
            this.minecraft.player.displayClientMessage(Component.literal(text), actionBar);
    }

    public void handleContainerClose() {
        if (this.minecraft.player != null)
            this.minecraft.player.clientSideCloseContainer();
    }
}
