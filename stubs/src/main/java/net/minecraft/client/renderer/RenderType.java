// Stand-in for Minecraft's RenderType, written from this project's callers (stub host).
// A named draw state with its vertex format. The game's standard types are made once per
// texture, so the same request gives the same instance (callers compare them by identity).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> STANDARD = new ConcurrentHashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean sortOnUpload;
    private final ResourceLocation texture;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        this(name, format, mode, bufferSize, sortOnUpload, null, setupState, clearState);
    }

    private RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean sortOnUpload, ResourceLocation texture, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.sortOnUpload = sortOnUpload;
        this.texture = texture;
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return standard("entity_cutout", texture, false);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return standard("entity_cutout_no_cull", texture, false);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return standard("entity_translucent", texture, true);
    }

    public static RenderType entityTranslucentCull(ResourceLocation texture) {
        return standard("entity_translucent_cull", texture, true);
    }

    public static RenderType outline(ResourceLocation texture) {
        return standard("outline", texture, false);
    }

    public static RenderType entityGlint() {
        return standard("entity_glint", ResourceLocation.withDefaultNamespace("textures/misc/enchanted_glint_entity.png"), false);
    }

    public static RenderType translucentParticle(ResourceLocation atlas) {
        return standard("particle_translucent", atlas, true);
    }

    private static RenderType standard(String kind, ResourceLocation texture, boolean sortOnUpload) {
        String name = kind + "[" + texture + "]";
        return STANDARD.computeIfAbsent(name, key -> new RenderType(key, DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS, 1536, sortOnUpload, texture, () -> {}, () -> {}) {
        });
    }

    public Optional<RenderType> outline() {
        return Optional.empty();
    }

    public int bufferSize() {
        return bufferSize;
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public boolean sortOnUpload() {
        return sortOnUpload;
    }

    /** The texture of a standard type (empty for a type built by its own constructor call). */
    public Optional<ResourceLocation> texture() {
        return Optional.ofNullable(texture);
    }

    public String name() {
        return name;
    }
}
