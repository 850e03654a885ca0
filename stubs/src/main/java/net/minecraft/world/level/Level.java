// Stand-in for Minecraft's Level: the entities of one side's world, written from this project's
// callers (stub host).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public abstract class Level {
    public final boolean isClientSide;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final RandomSource random = RandomSource.create();

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public Entity getEntity(int id) {
        return this.entities.get(id);
    }

    /** The entities in the level, in the order they were added. */
    public List<Entity> getAllEntities() {
        return new ArrayList<>(this.entities.values());
    }

    public List<Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : this.entities.values())
            if (entity instanceof Player player)
                players.add(player);
        return players;
    }

    public boolean addFreshEntity(Entity entity) {
        if (entity.level() != this)
            throw new IllegalArgumentException(entity + " belongs to another level");
        if (this.entities.putIfAbsent(entity.getId(), entity) != null)
            return false;
        return true;
    }

    /** Called when an entity is discarded. */
    public void removeEntity(Entity entity) {
        this.entities.remove(entity.getId());
    }

    /** Vanilla checks spawn protection and world borders here; the stand-in world has neither. */
    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    public MinecraftServer getServer() {
        // Null even on a server-side level, unlike Minecraft's ServerLevel.
        return null;
    }

    public RandomSource getRandom() {
        return this.random;
    }

    public RegistryAccess registryAccess() {
        // Holds no registries, unlike a Minecraft level.
        return RegistryAccess.EMPTY;
    }

    /** Only a client level shows particles. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }
}
