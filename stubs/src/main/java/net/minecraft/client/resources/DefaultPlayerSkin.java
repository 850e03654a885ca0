// Stand-in for Minecraft's DefaultPlayerSkin, written from this project's callers (stub host).
// The built-in skins; a profile without a skin of its own gets one picked by its UUID.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static final PlayerSkin[] DEFAULT_SKINS = new PlayerSkin[NAMES.length * 2];
    private static final PlayerSkin STEVE;

    static {
        for (int i = 0; i < NAMES.length; i++) {
            DEFAULT_SKINS[i] = create("slim", NAMES[i], PlayerSkin.Model.SLIM);
            DEFAULT_SKINS[NAMES.length + i] = create("wide", NAMES[i], PlayerSkin.Model.WIDE);
        }
        STEVE = DEFAULT_SKINS[NAMES.length + 6];
    }

    private DefaultPlayerSkin() {
    }

    private static PlayerSkin create(String folder, String name, PlayerSkin.Model model) {
        ResourceLocation texture = ResourceLocation.withDefaultNamespace("textures/entity/player/" + folder + "/" + name + ".png");
        return new PlayerSkin(texture, null, null, null, model, true);
    }

    public static ResourceLocation getDefaultTexture() {
        return STEVE.texture();
    }

    public static PlayerSkin get(UUID uuid) {
        return DEFAULT_SKINS[Math.floorMod(uuid.hashCode(), DEFAULT_SKINS.length)];
    }

    public static PlayerSkin get(GameProfile profile) {
        return get(profile.getId());
    }
}
