/*
 * Keeps each player's hat slot adjustments on the server in a concurrent map keyed by player UUID,
 * and pushes them to clients as sync payloads. updateAndBroadcast stores a clamped copy, sends it
 * to the player and everyone tracking them, then sends that player every other stored entry.
 * syncTrackedPlayerTo covers one tracked player, and remove drops an entry. Readers get copies, so
 * nothing outside can change a stored set.
 */
package lanviza.skinfix;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

import lanviza.HatSlotAdjustmentSet;

public final class HatSlotAdjustmentServerStore {
    /**
     * Every value put here is a clamped copy made in updateAndBroadcast.
     */
    private static final Map<UUID, HatSlotAdjustmentSet> ADJUSTMENTS = new ConcurrentHashMap<>();

    private HatSlotAdjustmentServerStore() {
    }

    public static void updateAndBroadcast(ServerPlayer player, HatSlotAdjustmentSet adjustments) {
        // Clamping a copy leaves the caller's set untouched.
        HatSlotAdjustmentSet stored = adjustments.copy();
        stored.clampAll();
        ADJUSTMENTS.put(player.getUUID(), stored);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                player,
                new HatSlotAdjustmentSyncPayload(player.getUUID(), stored.copy())
        );
        // Lets the updating player catch up on every other player who already has an entry.
        syncKnownPlayersTo(player);
    }

    public static void syncTrackedPlayerTo(ServerPlayer target, Player tracked) {
        HatSlotAdjustmentSet adjustments = ADJUSTMENTS.get(tracked.getUUID());
        if (adjustments != null) {
            PacketDistributor.sendToPlayer(target, new HatSlotAdjustmentSyncPayload(tracked.getUUID(), adjustments.copy()));
        }
    }

    public static void syncKnownPlayersTo(ServerPlayer target) {
        for (Map.Entry<UUID, HatSlotAdjustmentSet> entry : ADJUSTMENTS.entrySet()) {
            // Skips the target's own entry, which the broadcast above already delivered.
            if (!entry.getKey().equals(target.getUUID())) {
                PacketDistributor.sendToPlayer(target, new HatSlotAdjustmentSyncPayload(entry.getKey(), entry.getValue().copy()));
            }
        }
    }

    public static void remove(Player player) {
        ADJUSTMENTS.remove(player.getUUID());
    }

    public static HatSlotAdjustmentSet adjustmentsFor(Player player) {
        HatSlotAdjustmentSet adjustments = ADJUSTMENTS.get(player.getUUID());
        // A player with no entry gets a fresh default set; use has() to tell the two cases apart.
        return adjustments == null ? new HatSlotAdjustmentSet() : adjustments.copy();
    }

    public static boolean has(Player player) {
        return ADJUSTMENTS.containsKey(player.getUUID());
    }
}
