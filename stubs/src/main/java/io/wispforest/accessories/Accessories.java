// Stand-in for Accessories' Accessories, written from this project's callers (stub host).
package io.wispforest.accessories;

import io.wispforest.accessories.client.gui.AccessoriesScreen;
import io.wispforest.accessories.menu.AccessoriesMenuVariant;
import io.wispforest.accessories.menu.variants.AccessoriesMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class Accessories {
    private static final AccessoriesConfig CONFIG = new AccessoriesConfig();

    private Accessories() {
    }

    public static AccessoriesConfig config() {
        return CONFIG;
    }

    /**
     * On the server: opens an {@link AccessoriesMenu} on the target for the player and tells the
     * player's client, which builds its own menu on its copy of the target and shows an
     * {@link AccessoriesScreen}. Called with a client player it does nothing.
     */
    public static void openAccessoriesMenu(Player player, AccessoriesMenuVariant variant, LivingEntity target) {
        if (!(player instanceof ServerPlayer serverPlayer))
            return;
        int containerId = serverPlayer.nextContainerCounter();
        serverPlayer.containerMenu = new AccessoriesMenu(containerId, serverPlayer.getInventory(), target);

        int targetId = target.getId();
        String title = target.getDisplayName().getString();
        serverPlayer.connection.sendOpenScreen(client -> {
            Minecraft minecraft = Minecraft.getInstance();
            Entity clientTarget = client.getLevel().getEntity(targetId);
            if (minecraft.player == null || !(clientTarget instanceof LivingEntity livingTarget))
                return;
            AccessoriesMenu menu = new AccessoriesMenu(containerId, minecraft.player.getInventory(), livingTarget);
            minecraft.player.containerMenu = menu;
            minecraft.setScreen(new AccessoriesScreen(menu, minecraft.player.getInventory(), Component.literal(title)));
        });
    }
}
