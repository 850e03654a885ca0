/*
 * Stores adjustment sets on hat display stands on the server and broadcasts them to clients.
 * update accepts a player's change only when the entity is a HatDisplay within 8 blocks, the
 * player's open accessories menu targets that same stand and is still valid, and the player may
 * interact at its position; it then stores a clamped copy and sends it to everyone tracking the
 * stand. applyAndSync does the same without player checks, and syncTo sends the stored set to one
 * player.
 */
package lanviza.skinfix;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import io.wispforest.accessories.menu.variants.AccessoriesMenuBase;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import lanviza.HatSlotAdjustmentSet;
import lanviza.HatStandAdjustmentStorage;

public final class HatStandAdjustmentServerSync {
    private HatStandAdjustmentServerSync() {
    }

    public static void update(ServerPlayer player, int entityId, HatSlotAdjustmentSet adjustments) {
        // 64 is the squared distance, so the limit is 8 blocks.
        if (!(player.level().getEntity(entityId) instanceof HatDisplay stand) || player.distanceToSqr(stand) > 64.0D) {
            return;
        }
        // All four checks must pass; any failure drops the update silently.
        if (!(player.containerMenu instanceof AccessoriesMenuBase menu) || menu.targetEntity() != stand || !menu.stillValid(player) || !stand.level().mayInteract(player, stand.blockPosition())) {
            return;
        }

        HatSlotAdjustmentSet stored = adjustments.copy();
        stored.clampAll();
        HatStandAdjustmentStorage.set(stand, stored);
        // Clients find the stand by its network entity id.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(stand, new HatStandAdjustmentSyncPayload(stand.getId(), stored.copy()));
    }

    public static void syncTo(ServerPlayer player, HatDisplay stand) {
        // Sends the stored value as it is, without clamping again.
        PacketDistributor.sendToPlayer(player, new HatStandAdjustmentSyncPayload(stand.getId(), HatStandAdjustmentStorage.get(stand)));
    }

    /**
     * No distance or menu checks, so callers must decide themselves whether the change is allowed.
     */
    public static void applyAndSync(HatDisplay stand, HatSlotAdjustmentSet adjustments) {
        HatSlotAdjustmentSet stored = adjustments.copy();
        stored.clampAll();
        HatStandAdjustmentStorage.set(stand, stored);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(stand, new HatStandAdjustmentSyncPayload(stand.getId(), stored.copy()));
    }
}
