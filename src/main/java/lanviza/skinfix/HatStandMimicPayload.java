package lanviza.skinfix;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client request to mirror one selected player hat slot into one selected hat-stand slot, or every
 * player slot into the matching stand slot. The server validates the target and bounds.
 */
public record HatStandMimicPayload(
        int entityId,
        int sourceSlot,
        int destinationSlot,
        boolean all
) implements CustomPacketPayload {
    /**
     * The identifier must match the one registered on both sides; a mismatch leaves the channel
     * unknown to the receiver.
     */
    public static final CustomPacketPayload.Type<HatStandMimicPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("simplehats_on_hats_skinfix", "hat_stand_mimic"));
    public static final StreamCodec<RegistryFriendlyByteBuf, HatStandMimicPayload> STREAM_CODEC =
            StreamCodec.ofMember(HatStandMimicPayload::write, HatStandMimicPayload::read);

    /**
     * Field order here must match read exactly, since the wire format carries no field tags.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(this.entityId);
        buf.writeVarInt(this.sourceSlot);
        buf.writeVarInt(this.destinationSlot);
        buf.writeBoolean(this.all);
    }

    private static HatStandMimicPayload read(RegistryFriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the reads happen in the same order write used.
        return new HatStandMimicPayload(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
