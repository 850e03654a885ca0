// Stand-in for Minecraft's SingleQuadParticle, written from this project's callers (stub host).
// Draws the particle as one camera-facing quad in its colour and alpha.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class SingleQuadParticle extends Particle {
    /**
     * Always full bright, where Minecraft's particle takes the light at its position from the
     * level.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    protected float quadSize = 0.1F;

    protected SingleQuadParticle(double x, double y, double z, double xd, double yd, double zd) {
        super(x, y, z, xd, yd, zd);
    }

    @Override
    public void render(VertexConsumer consumer, Camera camera, float partialTick) {
        Vec3 cameraPosition = camera.getPosition();
        float px = (float) (xo + (x - xo) * partialTick - cameraPosition.x);
        float py = (float) (yo + (y - yo) * partialTick - cameraPosition.y);
        float pz = (float) (zo + (z - zo) * partialTick - cameraPosition.z);
        Quaternionf rotation = camera.rotation();
        // No roll is applied, unlike Minecraft's quad, which rotates by the particle's roll.
        float[][] corners = {{-1.0F, -1.0F}, {-1.0F, 1.0F}, {1.0F, 1.0F}, {1.0F, -1.0F}};
        float[] us = {getU1(), getU1(), getU0(), getU0()};
        float[] vs = {getV1(), getV0(), getV0(), getV1()};
        for (int i = 0; i < 4; i++) {
            Vector3f corner = new Vector3f(corners[i][0], corners[i][1], 0.0F).rotate(rotation).mul(quadSize).add(px, py, pz);
            consumer.addVertex(corner.x(), corner.y(), corner.z())
                    .setUv(us[i], vs[i])
                    .setColor(rCol, gCol, bCol, alpha)
                    .setLight(FULL_BRIGHT);
        }
    }

    protected abstract float getU0();

    protected abstract float getU1();

    protected abstract float getV0();

    protected abstract float getV1();
}
