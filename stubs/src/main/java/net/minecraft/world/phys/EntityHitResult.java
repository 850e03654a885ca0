// Stand-in for Minecraft's EntityHitResult (where a click hit an entity), written from this
// project's callers (stub host).
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult {
    private final Entity entity;
    private final Vec3 location;

    public EntityHitResult(Entity entity, Vec3 location) {
        this.entity = entity;
        this.location = location;
    }

    public EntityHitResult(Entity entity) {
        this(entity, entity.position());
    }

    public Entity getEntity() {
        return this.entity;
    }

    public Vec3 getLocation() {
        return this.location;
    }
}
