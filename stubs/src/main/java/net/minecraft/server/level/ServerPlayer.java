// Stand-in for Minecraft's ServerPlayer, written from this project's callers (stub host).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public ServerGamePacketListenerImpl connection;
    /** The entities this player's client is told about. */
    final Set<Entity> tracked = new HashSet<>();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        // The server argument is not kept, unlike Minecraft's ServerPlayer, which holds it.
        super(level, profile);
    }

    /** The id of the next menu this player opens (1 to 100, as in vanilla). */
    public int nextContainerCounter() {
        this.containerCounter = this.containerCounter % 100 + 1;
        return this.containerCounter;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
        this.connection.sendGameMode(gameMode);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        this.connection.sendSystemMessage(message.getString(), actionBar);
    }

    @Override
    public void closeContainer() {
        super.closeContainer();
        this.connection.sendCloseContainer();
    }
}
