/*
 * Carries one stand's adjustment set, tagged with the stand's network entity id, as a custom
 * packet. The codec writes the id as a VarInt followed by the set, and reads them back in that
 * order.
 */
package lanviza.skinfix;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import lanviza.HatSlotAdjustmentSet;

public record HatStandAdjustmentSyncPayload(
        int entityId,
        HatSlotAdjustmentSet adjustments
) implements CustomPacketPayload {
    /**
     * Channel id distinct from both player adjustment payloads.
     */
    public static final CustomPacketPayload.Type<HatStandAdjustmentSyncPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("simplehats_on_hats_skinfix", "hat_stand_adjustment_sync")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, HatStandAdjustmentSyncPayload> STREAM_CODEC =
            StreamCodec.ofMember(HatStandAdjustmentSyncPayload::write, HatStandAdjustmentSyncPayload::read);

    private void write(RegistryFriendlyByteBuf buffer) {
        // VarInt encoding uses fewer bytes for small ids.
        buffer.writeVarInt(this.entityId);
        // Serializes a copy, leaving the record's set as it was.
        this.adjustments.copy().write(buffer);
    }

    private static HatStandAdjustmentSyncPayload read(RegistryFriendlyByteBuf buffer) {
        // Must mirror write: the VarInt id first, then the adjustment set.
        return new HatStandAdjustmentSyncPayload(buffer.readVarInt(), HatSlotAdjustmentSet.read(buffer));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
