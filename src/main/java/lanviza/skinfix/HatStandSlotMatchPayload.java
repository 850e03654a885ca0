/*
 * Network payload naming an entity and one slot index, written as two VarInts in that order. The
 * codec checks neither value, so any int, negative included, round-trips unchanged.
 */
package lanviza.skinfix;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record HatStandSlotMatchPayload(
        int entityId,
        int slotIndex
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<HatStandSlotMatchPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("simplehats_on_hats_skinfix", "hat_stand_slot_match"));
    public static final StreamCodec<RegistryFriendlyByteBuf, HatStandSlotMatchPayload> STREAM_CODEC =
            StreamCodec.ofMember(HatStandSlotMatchPayload::write, HatStandSlotMatchPayload::read);

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(this.entityId);
        buf.writeVarInt(this.slotIndex);
    }

    private static HatStandSlotMatchPayload read(RegistryFriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the first VarInt read becomes entityId and the
        // second slotIndex, matching write.
        return new HatStandSlotMatchPayload(buf.readVarInt(), buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
