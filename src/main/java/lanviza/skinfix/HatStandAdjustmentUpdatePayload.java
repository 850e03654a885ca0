/*
 * Carries a hat stand's entity id and a full hat slot adjustment set as a custom network payload.
 * The codec writes the id as a var-int followed by the set's own encoding, and reads them back in
 * that same order.
 */
package lanviza.skinfix;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import lanviza.HatSlotAdjustmentSet;

public record HatStandAdjustmentUpdatePayload(int entityId, HatSlotAdjustmentSet adjustments) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<HatStandAdjustmentUpdatePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("simplehats_on_hats_skinfix", "hat_stand_adjustment_update"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HatStandAdjustmentUpdatePayload> STREAM_CODEC =
            StreamCodec.ofMember(HatStandAdjustmentUpdatePayload::write, HatStandAdjustmentUpdatePayload::read);

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(this.entityId);
        // Encodes a copy of the set using its own write method; HatSlotAdjustmentSet.read must
        // consume exactly those bytes.
        this.adjustments.copy().write(buffer);
    }

    private static HatStandAdjustmentUpdatePayload read(RegistryFriendlyByteBuf buffer) {
        // Fields are read in the order write emits them, the id first, so reordering either side
        // breaks decoding.
        return new HatStandAdjustmentUpdatePayload(buffer.readVarInt(), HatSlotAdjustmentSet.read(buffer));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
