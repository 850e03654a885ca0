// Stand-in for Simple Hats' HatEntry, written from this project's callers (stub host).
package fonnymunkey.simplehats.util;

import net.minecraft.core.particles.ParticleType;

/** One hat's definition; the stand-in keeps only its particle settings. */
public class HatEntry {
    private final HatParticleSettings hatParticleSettings;

    /** A hat without particles. */
    public HatEntry() {
        this(new HatParticleSettings(false, null, 0.0F, HatParticleMovement.TRAILING_HEAD));
    }

    public HatEntry(HatParticleSettings hatParticleSettings) {
        this.hatParticleSettings = hatParticleSettings;
    }

    public HatParticleSettings getHatParticleSettings() {
        return hatParticleSettings;
    }

    public enum HatParticleMovement {
        TRAILING_HEAD,
        TRAILING_FEET,
        TRAILING_FULL
    }

    public static class HatParticleSettings {
        private final boolean useParticles;
        private final ParticleType<?> particleType;
        private final float particleFrequency;
        private final HatParticleMovement particleMovement;

        public HatParticleSettings(boolean useParticles, ParticleType<?> particleType, float particleFrequency, HatParticleMovement particleMovement) {
            this.useParticles = useParticles;
            this.particleType = particleType;
            this.particleFrequency = particleFrequency;
            this.particleMovement = particleMovement;
        }

        public boolean getUseParticles() {
            return useParticles;
        }

        public ParticleType<?> getParticleType() {
            return particleType;
        }

        public float getParticleFrequency() {
            return particleFrequency;
        }

        public HatParticleMovement getParticleMovement() {
            return particleMovement;
        }
    }
}
