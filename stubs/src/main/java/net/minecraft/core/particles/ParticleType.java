// Stand-in for Minecraft's ParticleType, written from this project's callers (stub host).
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    protected ParticleType() {
    }
}
