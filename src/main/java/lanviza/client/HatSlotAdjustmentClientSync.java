/*
 * Keeps hat slot adjustments in step between this client and the server. Settings for the local
 * player live in the local config and are sent to the server once per world join by the tick
 * handler, or on demand after a local change. Settings for other players arrive as sync payloads
 * and are cached by player UUID. The cache and the send flag are reset when the client leaves a
 * world.
 */
package lanviza.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

import lanviza.HatSlotAdjustmentSet;
import lanviza.skinfix.HatSlotAdjustmentSyncPayload;
import lanviza.skinfix.HatSlotAdjustmentUpdatePayload;

public final class HatSlotAdjustmentClientSync {
    /**
     * Holds entries for other players only; cleared on leaving a world or when the local player id
     * changes.
     */
    private static final Map<UUID, HatSlotAdjustmentSet> REMOTE_ADJUSTMENTS = new ConcurrentHashMap<>();

    private static UUID lastJoinedPlayerId;
    private static boolean sentForCurrentWorld;
    private static boolean clientSessionActive;

    private HatSlotAdjustmentClientSync() {}

    /**
     * The local player always reads the local config; players with no cached entry get a fresh
     * default set.
     */
    public static HatSlotAdjustmentSet adjustmentsFor(Player player) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && minecraft.player.getUUID().equals(player.getUUID())) {
            return HatSlotAdjustmentConfig.snapshot();
        }
        HatSlotAdjustmentSet remote = REMOTE_ADJUSTMENTS.get(player.getUUID());
        return remote == null ? new HatSlotAdjustmentSet() : remote.copy();
    }

    public static boolean particlesEnabledFor(Player player, int slotIndex) {
        return adjustmentsFor(player).particlesEnabled(slotIndex);
    }

    public static void handleSync(HatSlotAdjustmentSyncPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && minecraft.player.getUUID().equals(payload.playerId())) {
            // Adjustments for the local player go straight into the local config.
            HatSlotAdjustmentConfig.applyAllFrom(payload.adjustments());
            return;
        }
        REMOTE_ADJUSTMENTS.put(payload.playerId(), payload.adjustments().copy());
    }

    public static void markLocalDirtyAndSend() {
        // Set first so the next tick does not send the same snapshot again.
        sentForCurrentWorld = true;
        sendLocalToServer();
    }

    public static void handleClientTick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            // clientSessionActive makes this reset run once per disconnect rather than on every
            // tick spent outside a world.
            if (clientSessionActive) {
                REMOTE_ADJUSTMENTS.clear();
                sentForCurrentWorld = false;
                lastJoinedPlayerId = null;
                clientSessionActive = false;
            }
            return;
        }

        clientSessionActive = true;
        UUID localId = minecraft.player.getUUID();
        // lastJoinedPlayerId is null after a disconnect, so the first tick in a new world clears
        // the cache and triggers a send.
        if (!localId.equals(lastJoinedPlayerId)) {
            lastJoinedPlayerId = localId;
            sentForCurrentWorld = false;
            REMOTE_ADJUSTMENTS.clear();
        }
        if (!sentForCurrentWorld) {
            sentForCurrentWorld = true;
            sendLocalToServer();
        }
    }

    private static void sendLocalToServer() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() == null || minecraft.player == null) {
            return;
        }
        PacketDistributor.sendToServer(
            new HatSlotAdjustmentUpdatePayload(HatSlotAdjustmentConfig.snapshot()));
    }
}
