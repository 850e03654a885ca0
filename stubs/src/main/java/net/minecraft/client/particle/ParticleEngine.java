// Stand-in for Minecraft's ParticleEngine, written from this project's callers (stub host).
// Makes a particle for each request (sprite "particle/<type path>" from the particle atlas,
// colour from a colour option), ticks them and draws the live ones.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleEngine {
    private final TextureManager textureManager;
    private final List<Particle> particles = new ArrayList<>();

    public ParticleEngine(TextureManager textureManager) {
        this.textureManager = textureManager;
    }

    /**
     * Any registered type gets the same plain textured particle here, while Minecraft's engine
     * uses the provider registered for the type and returns null when there is none.
     */
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ResourceLocation type = BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType());
        ResourceLocation spriteName = ResourceLocation.fromNamespaceAndPath(type.getNamespace(), "particle/" + type.getPath());
        OptionParticle particle = new OptionParticle(x, y, z, xd, yd, zd);
        particle.setSprite(textureManager.getAtlas(TextureAtlas.LOCATION_PARTICLES).getSprite(spriteName));
        if (options instanceof ColorParticleOption color) {
            particle.setColor(color.getRed(), color.getGreen(), color.getBlue());
            particle.alpha = color.getAlpha();
        }
        particles.add(particle);
        return particle;
    }

    public void tick() {
        for (Particle particle : List.copyOf(particles)) {
            particle.tick();
        }
        particles.removeIf(particle -> !particle.isAlive());
    }

    public void render(Camera camera, float partialTick, MultiBufferSource buffers) {
        if (particles.isEmpty()) {
            return;
        }
        // All particles go to one translucent buffer, whatever render type Minecraft would give
        // them.
        var consumer = buffers.getBuffer(RenderType.translucentParticle(TextureAtlas.LOCATION_PARTICLES));
        for (Particle particle : particles) {
            particle.render(consumer, camera, partialTick);
        }
    }

    /** The live particles. */
    public List<Particle> particles() {
        return List.copyOf(particles);
    }

    private static final class OptionParticle extends TextureSheetParticle {
        private OptionParticle(double x, double y, double z, double xd, double yd, double zd) {
            super(x, y, z, xd, yd, zd);
        }
    }
}
