// Stand-in for Minecraft's ParticleOptions (a particle to spawn), written from this project's callers.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
