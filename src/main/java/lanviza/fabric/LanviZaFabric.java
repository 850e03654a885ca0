/*
 * Server-side setup that registers the server packet receivers and hooks three events. When a
 * player starts tracking a HatDisplay entity, that stand's adjustment data and skin profile are
 * sent to that player. Player join and disconnect events keep HatSlotAdjustmentServerStore in
 * step.
 */
package lanviza.fabric;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import lanviza.FabricNetworking;
import lanviza.skinfix.HatSlotAdjustmentServerStore;
import lanviza.skinfix.HatStandAdjustmentServerSync;
import lanviza.skinfix.SkinProfileStore;

public final class LanviZaFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        FabricNetworking.registerServerReceivers();
        // The sync runs only for HatDisplay entities, each time a player begins tracking one, so a
        // player who comes back into range receives the data again.
        EntityTrackingEvents.START_TRACKING.register((trackedEntity, player) -> {
            if (trackedEntity instanceof HatDisplay stand) {
                HatStandAdjustmentServerSync.syncTo(player, stand);
                SkinProfileStore.syncToPlayer(stand, player);
            }
        });
        // JOIN sends known entries to the joining handler's field_14140, and DISCONNECT removes
        // that same value from the store.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> HatSlotAdjustmentServerStore.syncKnownPlayersTo(handler.field_14140));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> HatSlotAdjustmentServerStore.remove(handler.field_14140));
    }
}
