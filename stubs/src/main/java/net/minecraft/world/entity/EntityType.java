// Stand-in for Minecraft's EntityType: makes entities of one kind (the host makes each client
// copy through it) and gives their size, written from this project's callers (stub host).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /** Players are made by the host with their profile, never through this factory. */
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER =
            new EntityType<>("minecraft:player", (type, level) -> null, 0.6F, 1.8F);

    private final String name;
    private final EntityFactory<T> factory;
    private final float width;
    private final float height;

    public EntityType(String name, EntityFactory<T> factory, float width, float height) {
        this.name = name;
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    /** The type's id, e.g. minecraft:player. */
    public static net.minecraft.resources.ResourceLocation getKey(EntityType<?> type) {
        return net.minecraft.resources.ResourceLocation.parse(type.name);
    }

    public T create(Level level) {
        return this.factory.create(this, level);
    }

    public float getWidth() {
        return this.width;
    }

    public float getHeight() {
        return this.height;
    }

    @Override
    public String toString() {
        return this.name;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
