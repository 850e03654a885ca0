// Stand-in for Minecraft's MinecraftServer: one level, its players and the server's main-thread
// task queue, written from this project's callers (stub host).
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class MinecraftServer {
    private final Thread serverThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ServerLevel overworld = new ServerLevel(this);
    private final List<ServerPlayer> players = new ArrayList<>();
    private int tickCount;
    private int runningTask;

    public ServerLevel overworld() {
        return this.overworld;
    }

    public int getTickCount() {
        return this.tickCount;
    }

    /**
     * Runs the task now when called on the server thread outside of any task; from another thread,
     * or from inside a task (packet handling counts as one), it is queued and runs once the current
     * work is done.
     */
    public void execute(Runnable task) {
        if (Thread.currentThread() == this.serverThread && this.runningTask == 0)
            task.run();
        else
            this.tasks.add(task);
    }

    private void runAllTasks() {
        for (Runnable task = this.tasks.poll(); task != null; task = this.tasks.poll())
            this.runTask(task);
    }

    private void runTask(Runnable task) {
        this.runningTask++;
        try {
            task.run();
        } finally {
            this.runningTask--;
        }
    }

    /**
     * A player joins the level; client is the local client's end of the connection, or null for a
     * player whose connection only records the payloads it is sent.
     */
    public ServerPlayer placeNewPlayer(GameProfile profile, ClientPacketListener client) {
        // Minecraft does this in PlayerList.placeNewPlayer rather than on MinecraftServer.
        ServerPlayer player = new ServerPlayer(this, this.overworld, profile);
        player.connection = new ServerGamePacketListenerImpl(this, player, client);
        if (client != null)
            client.connectTo(player.connection, player.getId());
        this.players.add(player);
        this.overworld.addFreshEntity(player);
        return player;
    }

    public void removePlayer(ServerPlayer player) {
        // Minecraft does this in PlayerList.remove.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        this.players.remove(player);
        player.discard();
    }

    /** One server tick: queued tasks, received packets (and the work they queue), then the level. */
    public void tickServer() {
        this.tickCount++;
        this.runAllTasks();
        for (ServerPlayer player : List.copyOf(this.players))
            this.runTask(player.connection::tick);
        this.runAllTasks();
        this.overworld.tick();
    }
}
