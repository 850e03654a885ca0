/*
 * Reply to a match request: an outcome code plus, optionally, the player's adjustment set. It is
 * encoded as the result's ordinal as a var-int, then a presence flag, then the set only when the
 * flag is true; read mirrors that order. The nested Result enum is also passed to the single-slot
 * result payload.
 */
package lanviza.skinfix;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import lanviza.HatSlotAdjustmentSet;

public record HatStandFullCopyResultPayload(Result result, HatSlotAdjustmentSet adjustments) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<HatStandFullCopyResultPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("simplehats_on_hats_skinfix", "hat_stand_full_copy_result"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HatStandFullCopyResultPayload> STREAM_CODEC =
            StreamCodec.ofMember(HatStandFullCopyResultPayload::write, HatStandFullCopyResultPayload::read);

    private void write(RegistryFriendlyByteBuf buffer) {
        // The wire value is the enum ordinal, so reordering or inserting constants changes what
        // ids already in use mean to the other side.
        buffer.writeVarInt(this.result.ordinal());
        // Presence flag for the set that follows; the server passes null here for every REJECTED
        // reply.
        buffer.writeBoolean(this.adjustments != null);
        if (this.adjustments != null)
            this.adjustments.copy().write(buffer);
    }

    private static HatStandFullCopyResultPayload read(RegistryFriendlyByteBuf buffer) {
        Result result = Result.fromIdForNetwork(buffer.readVarInt());
        HatSlotAdjustmentSet adjustments = buffer.readBoolean() ? HatSlotAdjustmentSet.read(buffer) : null;
        return new HatStandFullCopyResultPayload(result, adjustments);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public enum Result {
        MATCHED,
        MATCHED_INVENTORY,
        NO_MATCH,
        EMPTY_REFERENCE,
        SKIPPED_UNSAFE,
        FALLBACK_DROPPED,
        REJECTED;

        // Unknown ids from the network are treated as a rejection.
        static Result fromIdForNetwork(int id) {
            Result[] values = values();
            // With seven constants, ids 0 to 6 map straight to a value while 7 or -1 become
            // REJECTED.
            return id >= 0 && id < values.length ? values[id] : REJECTED;
        }
    }
}
