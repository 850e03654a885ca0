// Stand-in for Minecraft's RenderType, written from this project's callers (stub host).
// A named draw state. The game's standard types are made once per texture, so the same request
// gives the same instance (callers compare them by identity); texture() tells a standard type's
// texture when a frame is read back.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> STANDARD = new ConcurrentHashMap<>();

    private final int bufferSize;
    private final ResourceLocation texture;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        // Format, mode, crumbling and sort flags are dropped, unlike the game, which keeps them.
        this(name, bufferSize, null, setupState, clearState);
    }

    private RenderType(String name, int bufferSize, ResourceLocation texture, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.bufferSize = bufferSize;
        this.texture = texture;
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return standard("entity_cutout", texture);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return standard("entity_cutout_no_cull", texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return standard("entity_translucent", texture);
    }

    public static RenderType entityTranslucentCull(ResourceLocation texture) {
        return standard("entity_translucent_cull", texture);
    }

    public static RenderType outline(ResourceLocation texture) {
        return standard("outline", texture);
    }

    public static RenderType entityGlint() {
        return standard("entity_glint", ResourceLocation.withDefaultNamespace("textures/misc/enchanted_glint_entity.png"));
    }

    public static RenderType translucentParticle(ResourceLocation atlas) {
        return standard("particle_translucent", atlas);
    }

    private static RenderType standard(String kind, ResourceLocation texture) {
        String name = kind + "[" + texture + "]";
        return STANDARD.computeIfAbsent(name, key -> new RenderType(key, 1536, texture, () -> {}, () -> {}) {
        });
    }

    public Optional<RenderType> outline() {
        // Always empty, unlike the game, where entity types give their outline type.
        return Optional.empty();
    }

    public int bufferSize() {
        return bufferSize;
    }

    /** The texture of a standard type (empty for a type built by its own constructor call). */
    public Optional<ResourceLocation> texture() {
        return Optional.ofNullable(texture);
    }
}
