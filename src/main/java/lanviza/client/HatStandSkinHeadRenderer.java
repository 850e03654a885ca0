/*
 * Draws a player-head model on a stand, textured with the skin of the username the stand carries.
 * The head model is baked on first use. Each lower-cased name starts one asynchronous profile and
 * skin lookup, kept in a shared map. Until that lookup completes normally, the default skin for an
 * offline UUID derived from the name is drawn instead.
 */
package lanviza.client;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.GameProfileRepository;
import com.mojang.authlib.ProfileLookupCallback;
import com.mojang.authlib.yggdrasil.YggdrasilAuthenticationService;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.SkullModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

import lanviza.HatStandSupport;

public final class HatStandSkinHeadRenderer {
    /**
     * Keys are lower-cased names, so differently capitalised names share one lookup. Entries are
     * not removed here, so a name's first result is reused for the rest of the session.
     */
    private static final Map<String, CompletableFuture<Supplier<PlayerSkin>>> SKIN_CACHE = new ConcurrentHashMap<>();
    private static SkullModel headModel;

    private HatStandSkinHeadRenderer() {
    }

    /**
     * Nothing is drawn for an empty username or when the head model could not be baked. The
     * push/pop pair keeps the 1% enlargement and the vertical offset local to this head. The
     * colour −1 is opaque white, meaning no tint.
     */
    public static void render(HatDisplay stand, PoseStack poseStack, MultiBufferSource buffers, int light, double resolvedYOffset) {
        String username = HatStandSupport.skinUsername(stand);
        if (username.isEmpty()) {
            return;
        }

        SkullModel model = model();
        if (model == null) {
            return;
        }

        PlayerSkin skin = skin(username);
        ResourceLocation texture = skin.texture();

        poseStack.pushPose();
        poseStack.scale(1.01F, 1.01F, 1.01F);
        poseStack.translate(0.0D, resolvedYOffset, 0.0D);
        poseStack.scale(1.0F, 1.0F, 1.0F);
        model.setupAnim(0.0F, 0.0F, 0.0F);

        VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(texture));
        model.renderToBuffer(poseStack, buffer, light, OverlayTexture.NO_OVERLAY, -1);
        poseStack.popPose();
    }

    /**
     * A failed bake is not cached, so the next call tries again.
     */
    private static SkullModel model() {
        if (headModel == null) {
            try {
                headModel = new SkullModel(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER_HEAD));
            } catch (Throwable ignored) {
                return null;
            }
        }
        return headModel;
    }

    /**
     * computeIfAbsent starts at most one load per key. Anything other than a normally completed
     * future, or any error while reading it, yields the default skin for the name's offline
     * profile.
     */
    private static PlayerSkin skin(String username) {
        String cacheKey = username.toLowerCase(Locale.ROOT);
        CompletableFuture<Supplier<PlayerSkin>> future = SKIN_CACHE.computeIfAbsent(cacheKey, ignored -> loadSkin(username));
        PlayerSkin fallback = DefaultPlayerSkin.get(offlineProfile(username));

        try {
            if (!future.isDone() || future.isCompletedExceptionally() || future.isCancelled()) {
                return fallback;
            }
            return future.getNow(() -> fallback).get();
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * The profile lookup runs on the common async pool, and the skin manager returns a supplier of
     * the skin. Any failure in the chain becomes a supplier of the offline default skin, so the
     * cached future completes normally.
     */
    private static CompletableFuture<Supplier<PlayerSkin>> loadSkin(String username) {
        return CompletableFuture.supplyAsync(() -> resolveProfile(username))
                .thenApply(profile -> Minecraft.getInstance().getSkinManager().lookupInsecure(profile))
                .exceptionally(ignored -> () -> DefaultPlayerSkin.get(offlineProfile(username)));
    }

    /**
     * Performs a blocking name lookup through the Yggdrasil profile repository, using the game's
     * proxy. The callback stores the match in an AtomicReference. Lookup failures and exceptions
     * are ignored, and the offline profile is returned when nothing was found.
     */
    private static GameProfile resolveProfile(String username) {
        AtomicReference<GameProfile> resolvedProfile = new AtomicReference<>();
        try {
            Minecraft minecraft = Minecraft.getInstance();
            GameProfileRepository repository = new YggdrasilAuthenticationService(minecraft.getProxy()).createProfileRepository();
            repository.findProfilesByNames(new String[]{username}, new ProfileLookupCallback() {
                @Override
                public void onProfileLookupSucceeded(GameProfile profile) {
                    resolvedProfile.set(profile);
                }

                @Override
                public void onProfileLookupFailed(String profileName, Exception exception) {
                }
            });
        } catch (Throwable ignored) {
        }

        GameProfile profile = resolvedProfile.get();
        return profile != null ? profile : offlineProfile(username);
    }

    /**
     * The name-based (MD5, type 3) UUID of "OfflinePlayer:" plus the name means the same name
     * always yields the same UUID, and so the same default skin.
     */
    private static GameProfile offlineProfile(String username) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
        return new GameProfile(uuid, username);
    }
}
