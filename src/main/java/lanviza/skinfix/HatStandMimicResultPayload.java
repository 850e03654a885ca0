/*
 * Carries the server's outcome for a hat-stand mimic request back to the client, along with the
 * request's source slot, destination slot and all flag. The result travels as its enum ordinal in
 * a VarInt, followed by the three echoed fields in the same order on write and read.
 */
package lanviza.skinfix;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record HatStandMimicResultPayload(
        Result result,
        int sourceSlot,
        int destinationSlot,
        boolean all
) implements CustomPacketPayload {
    /**
     * The declaration order is the wire format: reordering or inserting constants changes what
     * existing ordinals decode to.
     */
    public enum Result { SUCCESS, SUCCESS_DROPPED, EMPTY_SOURCE, REJECTED, ROLLED_BACK }

    public static final CustomPacketPayload.Type<HatStandMimicResultPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("simplehats_on_hats_skinfix", "hat_stand_mimic_result"));
    public static final StreamCodec<RegistryFriendlyByteBuf, HatStandMimicResultPayload> STREAM_CODEC =
            StreamCodec.ofMember(HatStandMimicResultPayload::write, HatStandMimicResultPayload::read);

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(this.result.ordinal());
        buf.writeVarInt(this.sourceSlot);
        buf.writeVarInt(this.destinationSlot);
        buf.writeBoolean(this.all);
    }

    private static HatStandMimicResultPayload read(RegistryFriendlyByteBuf buf) {
        int ordinal = buf.readVarInt();
        // An ordinal outside the enum, such as 7 or -1, decodes as REJECTED instead of throwing.
        Result result = ordinal >= 0 && ordinal < Result.values().length ? Result.values()[ordinal] : Result.REJECTED;
        return new HatStandMimicResultPayload(result, buf.readVarInt(), buf.readVarInt(), buf.readBoolean());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
