/*
 * Copies the local player's name, ID and profile properties into a ResolvableProfile, with a
 * missing name or ID as an empty Optional, and stores it on the stand through SkinProfileStore.
 */
package lanviza.client;

import com.mojang.authlib.GameProfile;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import java.util.Optional;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.component.ResolvableProfile;

import lanviza.skinfix.SkinProfileStore;

/**
 * 将本地玩家的皮肤配置设置到 HatStand 预览实体上。
 */
public final class HatStandPreviewSkin {
    private HatStandPreviewSkin() {
    }

    public static void apply(HatDisplay stand, LocalPlayer player) {
        GameProfile profile = player.getGameProfile();
        SkinProfileStore.setSkinProfile(stand, new ResolvableProfile(
                Optional.ofNullable(profile.getName()),
                Optional.ofNullable(profile.getId()),
                profile.getProperties()
        ));
    }
}
