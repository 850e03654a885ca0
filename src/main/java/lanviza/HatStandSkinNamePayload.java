/*
 * Network payload carrying an entity id and a username under the hat_stand_skin_name type id.
 * STREAM_CODEC encodes it through the private write and read methods, which must keep the same
 * field order.
 */
package lanviza;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record HatStandSkinNamePayload(int entityId, String username) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<HatStandSkinNamePayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("simplehats_on_hats", "hat_stand_skin_name")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, HatStandSkinNamePayload> STREAM_CODEC =
            StreamCodec.ofMember(HatStandSkinNamePayload::write, HatStandSkinNamePayload::read);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(this.entityId);
        // The id is written as a VarInt, then the username as UTF with a 16-character limit, the
        // same limit read applies.
        buffer.writeUtf(this.username, 16);
    }

    private static HatStandSkinNamePayload read(RegistryFriendlyByteBuf buffer) {
        return new HatStandSkinNamePayload(buffer.readVarInt(), buffer.readUtf(16));
    }
}
