// Stand-in for Minecraft's IntegratedServer: the server inside the client's JVM (single player),
// written from this project's callers (stub host). It joins the local player (setting up the
// client's level, player, connection and game mode), can add further players whose connections
// only record what they are sent, and runs game ticks: a server tick, then a client tick.
package net.minecraft.client.server;

import com.mojang.authlib.GameProfile;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class IntegratedServer extends MinecraftServer {
    private final Minecraft minecraft;
    private ServerPlayer localPlayer;

    public IntegratedServer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public ServerPlayer joinLocalPlayer(GameProfile profile) {
        ClientLevel level = new ClientLevel();
        ClientPacketListener connection = new ClientPacketListener(this.minecraft, level);
        this.localPlayer = this.placeNewPlayer(profile, connection);
        LocalPlayer player = new LocalPlayer(this.minecraft, level, profile, connection);
        player.setId(this.localPlayer.getId());
        level.addFreshEntity(player);
        this.minecraft.level = level;
        this.minecraft.player = player;
        this.minecraft.cameraEntity = player;
        this.minecraft.gameMode = new MultiPlayerGameMode(connection);
        return this.localPlayer;
    }

    /** Another player, whose connection records the payloads it is sent (decoded). */
    public ServerPlayer joinRemotePlayer(GameProfile profile) {
        return this.placeNewPlayer(profile, null);
    }

    /** The local player logs out: the server forgets it and the client leaves the world. */
    public void leaveLocalPlayer() {
        if (this.localPlayer == null)
            return;
        this.removePlayer(this.localPlayer);
        this.localPlayer = null;
        this.minecraft.setScreen(null);
        this.minecraft.player = null;
        this.minecraft.level = null;
        this.minecraft.cameraEntity = null;
        this.minecraft.gameMode = null;
    }

    /** One game tick: the server, then the client's connection and the client. */
    public void tick() {
        this.tickServer();
        ClientPacketListener connection = this.minecraft.getConnection();
        if (connection != null)
            connection.tick();
        this.minecraft.tick();
    }

    public void runTicks(int ticks) {
        for (int i = 0; i < ticks; i++)
            this.tick();
    }

    /** Ticks until the condition holds (waiting a little between ticks for work off the main thread). */
    public boolean tickUntil(BooleanSupplier condition, int maxTicks) {
        for (int i = 0; i < maxTicks; i++) {
            if (condition.getAsBoolean())
                return true;
            this.tick();
            try {
                Thread.sleep(2L);
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
