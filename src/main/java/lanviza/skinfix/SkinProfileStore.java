/*
 * Keeps a resolved skin profile on each hat stand through SkinProfileAccess, which the stand
 * entity must implement; a stand without it reads as null and ignores writes. save and load keep
 * the profile under one NBT key using the ResolvableProfile codec. When that key is missing on
 * load, a server-side stand that has a skin username looks it up in the background. The lookup
 * finishes on the server thread and stores the result. The profile and username are then sent in a
 * HatStandSkinProfilePayload to the players tracking the stand; syncToPlayer sends the same
 * payload to a single player.
 */
package lanviza.skinfix;

import com.mojang.authlib.properties.PropertyMap;
import com.mojang.serialization.DataResult;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ResolvableProfile;
import net.neoforged.neoforge.network.PacketDistributor;

import lanviza.HatStandSupport;

public final class SkinProfileStore {
    public static final String SKIN_PROFILE_NBT_KEY = "LanviZaSkinProfile";

    private SkinProfileStore() {
    }

    public static ResolvableProfile skinProfile(HatDisplay stand) {
        return stand instanceof SkinProfileAccess access ? access.lanviza_skinfix$getSkinProfile() : null;
    }

    public static void setSkinProfile(HatDisplay stand, ResolvableProfile profile) {
        if (stand instanceof SkinProfileAccess access) {
            access.lanviza_skinfix$setSkinProfile(profile);
        }
    }

    public static void save(HatDisplay stand, CompoundTag tag) {
        ResolvableProfile profile = skinProfile(stand);
        if (profile != null) {
            DataResult<Tag> encoded = ResolvableProfile.CODEC.encodeStart(NbtOps.INSTANCE, profile);
            // If encoding fails, the key is simply not written, and the next load falls back to
            // resolving the username.
            encoded.result().ifPresent(profileTag -> tag.put(SKIN_PROFILE_NBT_KEY, profileTag));
        }
    }

    public static void load(HatDisplay stand, CompoundTag tag) {
        if (tag.contains(SKIN_PROFILE_NBT_KEY)) {
            ResolvableProfile.CODEC.parse(NbtOps.INSTANCE, tag.get(SKIN_PROFILE_NBT_KEY)).result()
                    .ifPresent(profile -> setSkinProfile(stand, profile));
            // A stored key counts even if parsing fails: the profile stays unchanged and no lookup
            // is started.
            return;
        }

        String username = HatStandSupport.skinUsername(stand);
        if (!username.isEmpty() && !stand.level().isClientSide) {
            resolveAndSync(stand, username);
        }
    }

    public static void resolveAndSync(HatDisplay stand, String rawUsername) {
        String username = HatStandSupport.normalizeSkinUsername(rawUsername);
        // An empty name after normalizing clears the stored profile and sends an empty profile, so
        // clients drop the old skin.
        if (username.isEmpty()) {
            setSkinProfile(stand, null);
            syncToTracking(stand, username, Optional.empty());
            return;
        }

        ResolvableProfile requested = new ResolvableProfile(Optional.of(username), Optional.empty(), new PropertyMap());
        // The lookup may finish off the game thread, so the apply step is handed to the server's
        // executor. It runs inline only when the level has no server.
        requested.resolve().thenAccept(resolved -> {
            MinecraftServer server = stand.level().getServer();
            Runnable apply = () -> applyResolvedProfile(stand, username, resolved);
            if (server != null) {
                server.execute(apply);
            } else {
                apply.run();
            }
        });
    }

    public static void syncToTracking(HatDisplay stand) {
        ResolvableProfile profile = skinProfile(stand);
        syncToTracking(stand, HatStandSupport.skinUsername(stand), Optional.ofNullable(profile));
    }

    public static void syncToPlayer(HatDisplay stand, Player player) {
        if (stand.level().isClientSide || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        ResolvableProfile profile = skinProfile(stand);
        PacketDistributor.sendToPlayer(
                serverPlayer,
                new HatStandSkinProfilePayload(
                        stand.getId(),
                        HatStandSupport.skinUsername(stand),
                        Optional.ofNullable(profile)
                )
        );
    }

    private static void applyResolvedProfile(HatDisplay stand, String username, ResolvableProfile resolved) {
        // This discards stale lookups: if the stand's name changed from "A" to "B" while "A" was
        // still resolving, the result for "A" no longer matches and is dropped.
        if (stand.isRemoved() || !username.equals(HatStandSupport.skinUsername(stand))) {
            return;
        }
        // A lookup that finished without resolving is stored and sent as no profile.
        ResolvableProfile profile = resolved != null && resolved.isResolved() ? resolved : null;
        setSkinProfile(stand, profile);
        syncToTracking(stand, username, Optional.ofNullable(profile));
    }

    private static void syncToTracking(HatDisplay stand, String username, Optional<ResolvableProfile> profile) {
        if (stand.level().isClientSide) {
            return;
        }
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                stand,
                new HatStandSkinProfilePayload(stand.getId(), username, profile)
        );
    }
}
