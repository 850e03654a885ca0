// Stand-in for Minecraft's Particle, written from this project's callers (stub host).
// A short-lived point that drifts by its speed each tick and is removed when its life is up.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;

public abstract class Particle {
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected int age;
    protected int lifetime;
    private boolean removed;

    /**
     * No level; speeds are kept as given and life is fixed at 20 ticks, where Minecraft's
     * randomizes both.
     */
    protected Particle(double x, double y, double z, double xd, double yd, double zd) {
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        this.lifetime = 20;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        // Unlike Minecraft's, no gravity, friction or collision apply.
        x += xd;
        y += yd;
        z += zd;
    }

    public abstract void render(VertexConsumer consumer, Camera camera, float partialTick);

    public void setColor(float red, float green, float blue) {
        rCol = red;
        gCol = green;
        bCol = blue;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }
}
