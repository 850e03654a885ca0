/*
 * Keeps hat stand adjustments on the client in step with the server. send stores a bounded copy
 * locally and, when connected, sends it with the stand's entity id. handleSync applies incoming
 * sets to the stand, or holds them by entity id when that entity is not yet in the client level.
 * handleClientTick retries the held sets on each tick until their stands appear.
 */
package lanviza.client;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

import lanviza.HatSlotAdjustmentSet;
import lanviza.HatStandAdjustmentStorage;
import lanviza.skinfix.HatStandAdjustmentSyncPayload;
import lanviza.skinfix.HatStandAdjustmentUpdatePayload;

public final class HatStandAdjustmentClientSync {
    /**
     * Keyed by entity id, so a newer sync for the same entity replaces an older held one.
     */
    private static final Map<Integer, HatSlotAdjustmentSet> PENDING_SYNCS = new ConcurrentHashMap<>();

    private HatStandAdjustmentClientSync() {
    }

    /**
     * Works on the set returned by copy() rather than the argument, and updates the local store
     * before and regardless of the connection check.
     */
    public static void send(HatDisplay stand, HatSlotAdjustmentSet adjustments) {
        HatSlotAdjustmentSet copy = adjustments.copy();
        copy.clampAll();
        HatStandAdjustmentStorage.set(stand, copy);

        if (Minecraft.getInstance().getConnection() != null) {
            PacketDistributor.sendToServer(new HatStandAdjustmentUpdatePayload(stand.getId(), copy));
        }
    }

    public static void handleSync(HatStandAdjustmentSyncPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }

        Entity entity = minecraft.level.getEntity(payload.entityId());
        if (entity instanceof HatDisplay stand) {
            HatStandAdjustmentStorage.set(stand, payload.adjustments());
        } else {
            PENDING_SYNCS.put(payload.entityId(), payload.adjustments().copy());
        }
    }

    public static void handleClientTick() {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a level no entity can be found, so held sets are discarded.
        if (minecraft.level == null) {
            if (!PENDING_SYNCS.isEmpty()) {
                PENDING_SYNCS.clear();
            }
            return;
        }
        if (PENDING_SYNCS.isEmpty()) {
            return;
        }
        PENDING_SYNCS.entrySet().removeIf(entry -> {
            Entity entity = minecraft.level.getEntity(entry.getKey());
            if (entity instanceof HatDisplay stand) {
                HatStandAdjustmentStorage.set(stand, entry.getValue());
                return true;
            }
            return false;
        });
        // Caps the backlog: if more than 128 stands are still missing after this pass, all held
        // sets are dropped.
        if (PENDING_SYNCS.size() > 128) {
            PENDING_SYNCS.clear();
        }
    }
}
