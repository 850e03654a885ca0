// Stand-in for Minecraft's ColorParticleOption (a particle with a colour), written from this
// project's callers (stub host).
package net.minecraft.core.particles;

public class ColorParticleOption implements ParticleOptions {
    private final ParticleType<ColorParticleOption> type;
    private final int color;

    private ColorParticleOption(ParticleType<ColorParticleOption> type, int color) {
        this.type = type;
        this.color = color;
    }

    /** An opaque colour from red, green and blue in 0..1. */
    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, float red, float green, float blue) {
        int argb = 0xFF000000 | channel(red) << 16 | channel(green) << 8 | channel(blue);
        return new ColorParticleOption(type, argb);
    }

    private static int channel(float value) {
        return Math.round(Math.max(0.0F, Math.min(1.0F, value)) * 255.0F);
    }

    @Override
    public ParticleType<ColorParticleOption> getType() {
        return this.type;
    }

    public float getRed() {
        return (this.color >> 16 & 0xFF) / 255.0F;
    }

    public float getGreen() {
        return (this.color >> 8 & 0xFF) / 255.0F;
    }

    public float getBlue() {
        return (this.color & 0xFF) / 255.0F;
    }

    public float getAlpha() {
        return (this.color >>> 24) / 255.0F;
    }
}
