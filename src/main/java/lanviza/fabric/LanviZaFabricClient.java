/*
 * Client-only entry point that first registers one global receiver per server-to-client payload
 * type and then runs ClientRegistration.register(). Each receiver ignores the networking context
 * and hands only the decoded payload to a static handler. Handlers are split by subject: skin
 * name, skin profile, slot adjustments, stand adjustments, and the results of copy, match and
 * mimic actions.
 */
package lanviza.fabric;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import lanviza.HatStandSkinNamePayload;
import lanviza.client.ClientPayloadHandlers;
import lanviza.client.ClientRegistration;
import lanviza.client.HatSlotAdjustmentClientSync;
import lanviza.client.HatStandAdjustmentClientSync;
import lanviza.skinfix.HatSlotAdjustmentSyncPayload;
import lanviza.skinfix.HatStandAdjustmentSyncPayload;
import lanviza.skinfix.HatStandFullCopyResultPayload;
import lanviza.skinfix.HatStandMimicResultPayload;
import lanviza.skinfix.HatStandSkinProfilePayload;
import lanviza.skinfix.HatStandSlotMatchResultPayload;
import lanviza.skinfix.client.ClientHatSlotAdjustmentPayloadHandlers;
import lanviza.skinfix.client.ClientSkinProfilePayloadHandlers;

@Environment(EnvType.CLIENT)
public final class LanviZaFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        registerReceivers();
        ClientRegistration.register();
    }

    /**
     * Each payload ID gets one global receiver. Fabric's registerGlobalReceiver returns false
     * rather than replacing a handler already bound to the same ID, so every new payload type
     * needs its own line here.
     */
    private static void registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(HatStandSkinNamePayload.ID, (payload, context) -> ClientPayloadHandlers.handleSkinSync(payload));
        ClientPlayNetworking.registerGlobalReceiver(HatStandSkinProfilePayload.ID, (payload, context) -> ClientSkinProfilePayloadHandlers.handleSkinProfile(payload));
        // Slot-level and stand-level adjustment syncs arrive as distinct payload types and are
        // applied by separate client sync classes.
        ClientPlayNetworking.registerGlobalReceiver(HatSlotAdjustmentSyncPayload.ID, (payload, context) -> HatSlotAdjustmentClientSync.handleSync(payload));
        ClientPlayNetworking.registerGlobalReceiver(HatStandAdjustmentSyncPayload.ID, (payload, context) -> HatStandAdjustmentClientSync.handleSync(payload));
        // The full-copy, slot-match and mimic results all go to
        // ClientHatSlotAdjustmentPayloadHandlers, one method per result type.
        ClientPlayNetworking.registerGlobalReceiver(HatStandFullCopyResultPayload.ID, (payload, context) -> ClientHatSlotAdjustmentPayloadHandlers.handleHatStandFullCopyResult(payload));
        ClientPlayNetworking.registerGlobalReceiver(HatStandSlotMatchResultPayload.ID, (payload, context) -> ClientHatSlotAdjustmentPayloadHandlers.handleHatStandSlotMatchResult(payload));
        ClientPlayNetworking.registerGlobalReceiver(HatStandMimicResultPayload.ID, (payload, context) -> ClientHatSlotAdjustmentPayloadHandlers.handleHatStandMimicResult(payload));
    }
}
