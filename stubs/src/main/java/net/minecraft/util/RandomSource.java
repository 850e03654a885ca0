// Stand-in for Minecraft's RandomSource, written from this project's callers (stub host).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /**
     * Wraps java.util.Random; Minecraft's create() returns its own LegacyRandomSource with a
     * generated seed.
     */
    static RandomSource create() {
        return new JavaRandom(new Random());
    }

    void setSeed(long seed);

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    int nextInt(int bound);

    /** Backed by java.util.Random. */
    final class JavaRandom implements RandomSource {
        private final Random random;

        JavaRandom(Random random) {
            this.random = random;
        }

        @Override
        public void setSeed(long seed) {
            this.random.setSeed(seed);
        }

        @Override
        public float nextFloat() {
            return this.random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return this.random.nextDouble();
        }

        @Override
        public double nextGaussian() {
            return this.random.nextGaussian();
        }

        @Override
        public int nextInt(int bound) {
            return this.random.nextInt(bound);
        }
    }
}
