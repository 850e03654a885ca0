/*
 * Network payload returning a slot index, a full-copy result and an optional adjustment set. The
 * result is sent as a VarInt and decoded through Result.fromIdForNetwork; the adjustments follow a
 * presence flag, so a null set round-trips as null.
 */
package lanviza.skinfix;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import lanviza.HatSlotAdjustmentSet;

public record HatStandSlotMatchResultPayload(
        int slotIndex,
        HatStandFullCopyResultPayload.Result result,
        HatSlotAdjustmentSet adjustments
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<HatStandSlotMatchResultPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("simplehats_on_hats_skinfix", "hat_stand_slot_match_result"));
    public static final StreamCodec<RegistryFriendlyByteBuf, HatStandSlotMatchResultPayload> STREAM_CODEC =
            StreamCodec.ofMember(HatStandSlotMatchResultPayload::write, HatStandSlotMatchResultPayload::read);

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(this.slotIndex);
        buf.writeVarInt(this.result.ordinal());
        buf.writeBoolean(this.adjustments != null);
        // The set is copied before its write method runs, so encoding works on a separate instance
        // from the record's field.
        if (this.adjustments != null) this.adjustments.copy().write(buf);
    }

    private static HatStandSlotMatchResultPayload read(RegistryFriendlyByteBuf buf) {
        int slotIndex = buf.readVarInt();
        HatStandFullCopyResultPayload.Result result =
                HatStandFullCopyResultPayload.Result.fromIdForNetwork(buf.readVarInt());
        // Adjustments are decoded only after the flag, in the same order write used; a false flag
        // leaves the field null.
        HatSlotAdjustmentSet adjustments = buf.readBoolean()
                ? HatSlotAdjustmentSet.read(buf) : null;
        return new HatStandSlotMatchResultPayload(slotIndex, result, adjustments);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
