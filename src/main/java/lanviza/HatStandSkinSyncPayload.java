/*
 * Network payload with the same entity id and username layout as HatStandSkinNamePayload, but
 * registered under its own hat_stand_skin_name_sync type id. Its codec likewise goes through the
 * private write and read methods.
 */
package lanviza;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record HatStandSkinSyncPayload(int entityId, String username) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<HatStandSkinSyncPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("simplehats_on_hats", "hat_stand_skin_name_sync")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, HatStandSkinSyncPayload> STREAM_CODEC =
            StreamCodec.ofMember(HatStandSkinSyncPayload::write, HatStandSkinSyncPayload::read);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(this.entityId);
        // The username is capped at 16 characters here and again in read, so both directions
        // enforce the same limit.
        buffer.writeUtf(this.username, 16);
    }

    private static HatStandSkinSyncPayload read(RegistryFriendlyByteBuf buffer) {
        return new HatStandSkinSyncPayload(buffer.readVarInt(), buffer.readUtf(16));
    }
}
