// Stand-in for Minecraft's SkinManager, written from this project's callers (stub host).
// Skins would come from the profile's textures property through the skin servers; there is no
// network, so every profile gets its default skin.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import java.util.function.Supplier;

public class SkinManager {
    public Supplier<PlayerSkin> lookupInsecure(GameProfile profile) {
        PlayerSkin skin = DefaultPlayerSkin.get(profile);
        return () -> skin;
    }
}
