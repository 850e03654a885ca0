// Stand-in for Minecraft's ParticleTypes, written from this project's callers (stub host).
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    /**
     * Unlike the game's, this type has no codecs for saving or sending its options.
     */
    public static final ParticleType<ColorParticleOption> ENTITY_EFFECT = register("entity_effect", new ParticleType<>() {
    });

    private ParticleTypes() {
    }

    private static <T extends ParticleType<?>> T register(String path, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(path), type);
    }
}
