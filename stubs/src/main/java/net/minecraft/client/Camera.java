// Stand-in for Minecraft's Camera, written from this project's callers (stub host).
// Where a frame is seen from: the camera entity's eyes, turned by its yaw and pitch, or four
// blocks behind them when detached (third person). Particles face it.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private static final float DETACHED_DISTANCE = 4.0F;

    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();
    private Entity entity;
    private boolean detached;

    /**
     * partialTick is ignored and the detached camera is never pulled in by blocks, unlike the
     * game's.
     */
    public void setup(Entity entity, boolean detached, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        rotation.rotationYXZ((float) Math.PI - entity.getYRot() * ((float) Math.PI / 180.0F),
                -entity.getXRot() * ((float) Math.PI / 180.0F), 0.0F);
        double eyeY = entity.getY() + entity.getBbHeight() * 0.85F;
        position = new Vec3(entity.getX(), eyeY, entity.getZ());
        if (detached) {
            Vector3f forwards = new Vector3f(0.0F, 0.0F, -1.0F).rotate(rotation);
            position = new Vec3(position.x - forwards.x() * DETACHED_DISTANCE, position.y - forwards.y() * DETACHED_DISTANCE,
                    position.z - forwards.z() * DETACHED_DISTANCE);
        }
    }

    public Vec3 getPosition() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean isDetached() {
        return detached;
    }
}
