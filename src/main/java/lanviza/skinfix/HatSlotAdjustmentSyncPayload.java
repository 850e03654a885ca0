/*
 * Carries one player's hat slot adjustments, tagged with that player's UUID, as a custom packet.
 * The codec writes the UUID and then the set, and reads them back in that same order.
 */
package lanviza.skinfix;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import lanviza.HatSlotAdjustmentSet;

public record HatSlotAdjustmentSyncPayload(
        UUID playerId,
        HatSlotAdjustmentSet adjustments
) implements CustomPacketPayload {
    /**
     * Channel id for this packet; it differs from the update payload's id, so the two are told
     * apart on the wire.
     */
    public static final CustomPacketPayload.Type<HatSlotAdjustmentSyncPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("simplehats_on_hats_skinfix", "hat_slot_adjustment_sync")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, HatSlotAdjustmentSyncPayload> STREAM_CODEC =
            StreamCodec.ofMember(HatSlotAdjustmentSyncPayload::write, HatSlotAdjustmentSyncPayload::read);

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(this.playerId);
        // Serializes a copy, so writing never touches the set held by the record.
        this.adjustments.copy().write(buffer);
    }

    private static HatSlotAdjustmentSyncPayload read(RegistryFriendlyByteBuf buffer) {
        // Must mirror write: the UUID comes first, then the adjustment set.
        return new HatSlotAdjustmentSyncPayload(buffer.readUUID(), HatSlotAdjustmentSet.read(buffer));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
