// Stand-in for Minecraft's LocalPlayer (the client's own player), written from this project's
// callers (stub host).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** The game mode the server told this client. */
    public void setGameMode(GameType gameMode) {
        // Minecraft's LocalPlayer has no such setter; the client keeps the mode in
        // MultiPlayerGameMode.
        this.gameMode = gameMode;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar)
            this.minecraft.gui.setOverlayMessage(message, false);
        else
            this.minecraft.gui.getChatMessages().add(message);
    }

    /** Tells the server the menu closed, then closes it here. */
    @Override
    public void closeContainer() {
        this.connection.sendContainerClose(this.containerMenu.containerId);
        this.clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        if (this.minecraft.screen != null)
            this.minecraft.setScreen(null);
    }
}
