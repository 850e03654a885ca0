/*
 * Carries a bare hat slot adjustment set with no player or entity id, unlike the sync payloads in
 * this package. Its codec writes and reads only the set.
 */
package lanviza.skinfix;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import lanviza.HatSlotAdjustmentSet;

public record HatSlotAdjustmentUpdatePayload(HatSlotAdjustmentSet adjustments) implements CustomPacketPayload {
    /**
     * Separate channel id from the sync payload, so a received packet is routed by type.
     */
    public static final CustomPacketPayload.Type<HatSlotAdjustmentUpdatePayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("simplehats_on_hats_skinfix", "hat_slot_adjustment_update")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, HatSlotAdjustmentUpdatePayload> STREAM_CODEC =
            StreamCodec.ofMember(HatSlotAdjustmentUpdatePayload::write, HatSlotAdjustmentUpdatePayload::read);

    private void write(RegistryFriendlyByteBuf buffer) {
        // Writes from a copy, leaving the record's own set as it was.
        this.adjustments.copy().write(buffer);
    }

    private static HatSlotAdjustmentUpdatePayload read(RegistryFriendlyByteBuf buffer) {
        // Reads the set alone; nothing else is on the wire for this payload.
        return new HatSlotAdjustmentUpdatePayload(HatSlotAdjustmentSet.read(buffer));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
