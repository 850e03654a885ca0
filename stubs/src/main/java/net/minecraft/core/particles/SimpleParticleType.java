// Stand-in for Minecraft's SimpleParticleType (a particle with no options), written from this
// project's callers (stub host).
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType() {
    }

    @Override
    public SimpleParticleType getType() {
        return this;
    }
}
