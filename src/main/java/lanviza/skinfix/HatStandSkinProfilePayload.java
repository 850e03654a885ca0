/*
 * Network payload carrying an entity id, a username of at most 16 characters and an optional
 * resolvable profile. The buffer holds a VarInt id, the username string, a presence flag, and the
 * profile's own stream encoding only when the flag is true.
 */
package lanviza.skinfix;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ResolvableProfile;

public record HatStandSkinProfilePayload(
        int entityId,
        String username,
        Optional<ResolvableProfile> profile
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<HatStandSkinProfilePayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("simplehats_on_hats_skinfix", "hat_stand_skin_profile"));
    public static final StreamCodec<RegistryFriendlyByteBuf, HatStandSkinProfilePayload> STREAM_CODEC =
            StreamCodec.ofMember(HatStandSkinProfilePayload::write, HatStandSkinProfilePayload::read);

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(this.entityId);
        // The 16-character cap applies on both sides; writing or reading a longer name fails with
        // an exception instead of truncating.
        buf.writeUtf(this.username, 16);
        buf.writeBoolean(this.profile.isPresent());
        this.profile.ifPresent(value -> ResolvableProfile.STREAM_CODEC.encode(buf, value));
    }

    private static HatStandSkinProfilePayload read(RegistryFriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        String username = buf.readUtf(16);
        // The flag is read before the profile, mirroring write; an absent profile consumes no
        // further bytes.
        Optional<ResolvableProfile> profile = buf.readBoolean()
                ? Optional.of(ResolvableProfile.STREAM_CODEC.decode(buf))
                : Optional.empty();
        return new HatStandSkinProfilePayload(entityId, username, profile);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
