// Stand-in for Minecraft's ServerLevel: the server's world, which decides who tracks what and sends
// entity changes to the tracking clients each tick, written from this project's callers (stub host).
// A player tracks every other entity in its level from its join or the entity's spawn on.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return this.server;
    }

    /** A new entity is tracked by every player here; a new player starts tracking everything here. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity))
            return false;
        // Every player tracks the entity at any distance, unlike Minecraft, whose ChunkMap tracks
        // only within each entity type's range.
        for (Player player : this.players())
            if (player != entity && player instanceof ServerPlayer watcher)
                this.startTracking(watcher, entity);
        if (entity instanceof ServerPlayer joined)
            for (Entity other : this.getAllEntities())
                if (other != joined)
                    this.startTracking(joined, other);
        return true;
    }

    private void startTracking(ServerPlayer watcher, Entity target) {
        if (watcher.tracked.add(target)) {
            watcher.connection.sendAddEntity(target);
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(watcher, target));
        }
    }

    @Override
    public void removeEntity(Entity entity) {
        super.removeEntity(entity);
        for (Player player : this.players())
            if (player instanceof ServerPlayer watcher && watcher.tracked.remove(entity))
                watcher.connection.sendRemoveEntity(entity.getId());
        if (entity instanceof ServerPlayer leaving)
            leaving.tracked.clear();
    }

    public List<ServerPlayer> getPlayersTrackingAndSelf(Entity entity) {
        List<ServerPlayer> result = new ArrayList<>();
        for (Player player : this.players())
            if (player instanceof ServerPlayer serverPlayer && (serverPlayer == entity || serverPlayer.tracked.contains(entity)))
                result.add(serverPlayer);
        return result;
    }

    /** Ticks the entities, then sends what changed on them to the players tracking them. */
    public void tick() {
        for (Entity entity : this.getAllEntities())
            if (!entity.isRemoved())
                entity.tick();
        for (Entity entity : this.getAllEntities()) {
            List<ServerPlayer> watchers = this.getPlayersTrackingAndSelf(entity);
            byte[] data = entity.getEntityData().isDirty() ? ServerGamePacketListenerImpl.packEntityData(entity, false) : null;
            for (ServerPlayer watcher : watchers)
                watcher.connection.sendEntityState(entity, data);
        }
    }
}
