/*
 * Request naming one hat stand entity whose whole layout and adjustments the player asks to match,
 * sent as a single var-int.
 */
package lanviza.skinfix;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record HatStandFullCopyPayload(int entityId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<HatStandFullCopyPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("simplehats_on_hats_skinfix", "hat_stand_full_copy"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HatStandFullCopyPayload> STREAM_CODEC =
            StreamCodec.ofMember(HatStandFullCopyPayload::write, HatStandFullCopyPayload::read);

    private void write(RegistryFriendlyByteBuf buffer) {
        // Only the id travels; HatStandFullCopyServer checks it against the entity behind the
        // player's open accessories menu and replies REJECTED if they differ.
        buffer.writeVarInt(this.entityId);
    }

    private static HatStandFullCopyPayload read(RegistryFriendlyByteBuf buffer) {
        return new HatStandFullCopyPayload(buffer.readVarInt());
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
