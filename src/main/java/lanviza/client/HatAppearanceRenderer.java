/*
 * Builds the render types used to draw hats with a custom appearance shader, plus per-texture
 * translucent types that skip depth writes. registerShaders loads the shader during the shader
 * registration event and stores it in a shared volatile field. The shader state shard reads that
 * field through a supplier each time a render type is set up, so the render types can exist before
 * the shader does. Each render type's setup and clear callbacks walk a fixed array of state shards
 * in order. Per-texture types are built on first request and cached in two maps until
 * clearTextureRenderTypes empties them.
 */
package lanviza.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL30C;
import org.slf4j.Logger;

/**
 * Registers and exposes the Simple Hats hat appearance shader and the render
 * types built on it.
 */
public final class HatAppearanceRenderer extends RenderStateShard {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Resource path handed to ShaderInstance and resolved against the event's resource provider,
     * so it must match where the shader definition lives in the resources.
     */
    private static final String SHADER_NAME = "simplehats_on_hats/hat_appearance";

    /**
     * Written by the registration callback or reset to null on load failure, and read whenever a
     * render type is set up, hence volatile; null means the custom shader is unavailable.
     */
    private static volatile ShaderInstance shader;

    /**
     * The supplier defers reading the field until setup, so this shard picks up a shader
     * registered or reloaded after class initialisation.
     */
    private static final RenderStateShard.ShaderStateShard HAT_SHADER = new RenderStateShard.ShaderStateShard(() -> shader);
    /**
     * Binds the block atlas with blur and mipmapping off, so the hat-appearance types sample
     * textures from that atlas.
     */
    private static final RenderStateShard.TextureStateShard HAT_TEXTURE =
        new RenderStateShard.TextureStateShard(TextureAtlas.LOCATION_BLOCKS, false, false);
    /**
     * One render type per texture, so repeated requests return the same instance; entries
     * accumulate until clearTextureRenderTypes runs.
     */
    private static final Map<ResourceLocation, RenderType> TRANSLUCENT_TEXTURES = new ConcurrentHashMap<>();
    /**
     * Kept apart from the plain cache because the shader-pack variant has different state for the
     * same texture.
     */
    private static final Map<ResourceLocation, RenderType> SHADER_PACK_TRANSLUCENT_TEXTURES = new ConcurrentHashMap<>();

    /**
     * Single shared instance, used only by the shader-pack per-texture render types.
     */
    private static final RenderStateShard SHADER_PACK_AUXILIARY_COLOR_MASK =
        new AuxiliaryColorMaskStateShard();

    /**
     * Translucent blending with both color and depth written to the main target; setupStates and
     * clearStates apply these in array order.
     */
    private static final RenderStateShard[] HAT_TRANSLUCENT_STATES = {
        HAT_TEXTURE,
        HAT_SHADER,
        TRANSLUCENT_TRANSPARENCY,
        LEQUAL_DEPTH_TEST,
        CULL,
        LIGHTMAP,
        OVERLAY,
        NO_LAYERING,
        MAIN_TARGET,
        DEFAULT_TEXTURING,
        COLOR_DEPTH_WRITE,
        DEFAULT_LINE,
        NO_COLOR_LOGIC
    };
    /**
     * Identical to the translucent list except that blending is off.
     */
    private static final RenderStateShard[] HAT_CUTOUT_STATES = {
        HAT_TEXTURE,
        HAT_SHADER,
        NO_TRANSPARENCY,
        LEQUAL_DEPTH_TEST,
        CULL,
        LIGHTMAP,
        OVERLAY,
        NO_LAYERING,
        MAIN_TARGET,
        DEFAULT_TEXTURING,
        COLOR_DEPTH_WRITE,
        DEFAULT_LINE,
        NO_COLOR_LOGIC
    };
    /**
     * Writes color only, so geometry drawn later behind these hats is not rejected by the depth
     * test; unlike the other two lists it has no output target shard, so it draws into whichever
     * target is already bound.
     */
    private static final RenderStateShard[] HAT_TRANSLUCENT_NO_DEPTH_STATES = {
        HAT_TEXTURE,
        HAT_SHADER,
        TRANSLUCENT_TRANSPARENCY,
        LEQUAL_DEPTH_TEST,
        CULL,
        LIGHTMAP,
        OVERLAY,
        NO_LAYERING,
        DEFAULT_TEXTURING,
        COLOR_WRITE,
        DEFAULT_LINE,
        NO_COLOR_LOGIC
    };

    /**
     * Buffer size 1536, affects crumbling, and sorted on upload so translucent quads are ordered
     * by depth before drawing.
     */
    private static final RenderType HAT_APPEARANCE = new RenderType(
        "simplehats_on_hats_hat_appearance",
        DefaultVertexFormat.NEW_ENTITY,
        VertexFormat.Mode.QUADS,
        1536,
        true,
        true,
        () -> setupStates(HAT_TRANSLUCENT_STATES),
        () -> clearStates(HAT_TRANSLUCENT_STATES)
    ) {
        // Gives entities drawn with this type a glowing-effect outline textured from the same
        // block atlas.
        @Override
        public java.util.Optional<RenderType> outline() {
            return java.util.Optional.of(RenderType.outline(TextureAtlas.LOCATION_BLOCKS));
        }
    };
    /**
     * sortOnUpload is false because blending is off, so quad order does not change the result.
     */
    private static final RenderType HAT_APPEARANCE_CUTOUT = new RenderType(
        "simplehats_on_hats_hat_appearance_cutout",
        DefaultVertexFormat.NEW_ENTITY,
        VertexFormat.Mode.QUADS,
        1536,
        true,
        false,
        () -> setupStates(HAT_CUTOUT_STATES),
        () -> clearStates(HAT_CUTOUT_STATES)
    ) {
        @Override
        public java.util.Optional<RenderType> outline() {
            return java.util.Optional.of(RenderType.outline(TextureAtlas.LOCATION_BLOCKS));
        }
    };
    private static final RenderType HAT_APPEARANCE_NO_DEPTH = new RenderType(
        "simplehats_on_hats_hat_appearance_no_depth",
        DefaultVertexFormat.NEW_ENTITY,
        VertexFormat.Mode.QUADS,
        1536,
        true,
        true,
        () -> setupStates(HAT_TRANSLUCENT_NO_DEPTH_STATES),
        () -> clearStates(HAT_TRANSLUCENT_NO_DEPTH_STATES)
    ) {
        @Override
        public java.util.Optional<RenderType> outline() {
            return java.util.Optional.of(RenderType.outline(TextureAtlas.LOCATION_BLOCKS));
        }
    };

    /**
     * Never called; the class extends RenderStateShard only so its static initialisers can reach
     * the protected shared shards such as TRANSLUCENT_TRANSPARENCY.
     */
    private HatAppearanceRenderer() {
        super("simplehats_on_hats_hat_appearance", () -> {}, () -> {});
    }

    /**
     * Must be hooked to the shader registration event; the callback stores the created shader,
     * replacing any earlier one each time the event fires.
     */
    public static void registerShaders(RegisterShadersEvent event) {
        try {
            event.registerShader(
                new ShaderInstance(event.getResourceProvider(), SHADER_NAME, DefaultVertexFormat.NEW_ENTITY),
                registeredShader -> shader = registeredShader);
        } catch (IOException exception) {
            // Clears any shader from an earlier load so isAvailable reports false after a failed
            // reload rather than keeping the previous program.
            shader = null;
            LOGGER.error("Unable to load the Simple Hats hue/saturation shader; opacity will remain available", exception);
        }
    }

    /**
     * Callers should check this before choosing the shader-backed types, since their shader state
     * supplies null while this is false.
     */
    public static boolean isAvailable() {
        return shader != null;
    }

    public static RenderType renderType() {
        return HAT_APPEARANCE;
    }

    /**
     * true picks the type that writes color without depth; false picks the default translucent
     * type.
     */
    public static RenderType renderType(boolean disableDepthWriteForTransparentAppearance) {
        return disableDepthWriteForTransparentAppearance ? HAT_APPEARANCE_NO_DEPTH : HAT_APPEARANCE;
    }

    public static RenderType cutoutRenderType() {
        return HAT_APPEARANCE_CUTOUT;
    }

    public static RenderType translucentTexture(ResourceLocation texture, boolean disableDepthWrite) {
        // With depth writes on, the vanilla entity translucent cull type already fits, so nothing
        // is cached.
        if (!disableDepthWrite) {
            return RenderType.entityTranslucentCull(texture);
        }
        // ConcurrentHashMap.computeIfAbsent builds at most one type per texture even with
        // concurrent callers; the texture id also becomes part of the type's name.
        return TRANSLUCENT_TEXTURES.computeIfAbsent(texture,
            HatAppearanceRenderer::createTranslucentTexture);
    }

    /**
     * Returns a translucent texture render type without depth writes that leaves
     * the shader-pack auxiliary color targets untouched.
     */
    public static RenderType shaderPackTranslucentTexture(ResourceLocation texture) {
        // Cached separately so the same texture can have both variants at once.
        return SHADER_PACK_TRANSLUCENT_TEXTURES.computeIfAbsent(texture,
            HatAppearanceRenderer::createShaderPackTranslucentTexture);
    }

    /**
     * Later requests rebuild the types, so callers should not rely on instance identity across a
     * clear.
     */
    public static void clearTextureRenderTypes() {
        TRANSLUCENT_TEXTURES.clear();
        SHADER_PACK_TRANSLUCENT_TEXTURES.clear();
    }

    private static RenderType createTranslucentTexture(ResourceLocation texture) {
        // Vanilla entity translucent cull shader with COLOR_WRITE, so color is written and depth
        // is not, and with no target shard.
        RenderStateShard[] states = {
            new RenderStateShard.TextureStateShard(texture, false, false),
            RenderStateShard.RENDERTYPE_ENTITY_TRANSLUCENT_CULL_SHADER,
            TRANSLUCENT_TRANSPARENCY,
            LEQUAL_DEPTH_TEST,
            CULL,
            LIGHTMAP,
            OVERLAY,
            NO_LAYERING,
            DEFAULT_TEXTURING,
            COLOR_WRITE,
            DEFAULT_LINE,
            NO_COLOR_LOGIC
        };
        return new RenderType(
            "simplehats_on_hats_translucent_" + texture,
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            1536,
            true,
            true,
            () -> setupStates(states),
            () -> clearStates(states)
        ) {
            @Override
            public java.util.Optional<RenderType> outline() {
                // The outline uses this type's own texture rather than the block atlas.
                return java.util.Optional.of(RenderType.outline(texture));
            }
        };
    }

    private static RenderType createShaderPackTranslucentTexture(ResourceLocation texture) {
        // Same list as createTranslucentTexture plus the auxiliary mask, which is set up after
        // COLOR_WRITE and cleared after it too, since both loops run forward.
        RenderStateShard[] states = {
            new RenderStateShard.TextureStateShard(texture, false, false),
            RenderStateShard.RENDERTYPE_ENTITY_TRANSLUCENT_CULL_SHADER,
            TRANSLUCENT_TRANSPARENCY,
            LEQUAL_DEPTH_TEST,
            CULL,
            LIGHTMAP,
            OVERLAY,
            NO_LAYERING,
            DEFAULT_TEXTURING,
            COLOR_WRITE,
            SHADER_PACK_AUXILIARY_COLOR_MASK,
            DEFAULT_LINE,
            NO_COLOR_LOGIC
        };
        return new RenderType(
            "simplehats_on_hats_shader_translucent_" + texture,
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            1536,
            true,
            true,
            () -> setupStates(states),
            () -> clearStates(states)
        ) {
            @Override
            public java.util.Optional<RenderType> outline() {
                return java.util.Optional.of(RenderType.outline(texture));
            }
        };
    }

    /**
     * Disables every color target except the primary output while active and
     * re-enables them afterwards.
     */
    private static final class AuxiliaryColorMaskStateShard extends RenderStateShard {
        /**
         * Cached GL_MAX_DRAW_BUFFERS, with -1 meaning not yet queried; the query needs a current
         * OpenGL context, so the first call must come while rendering.
         */
        private static int maxDrawBuffers = -1;

        private AuxiliaryColorMaskStateShard() {
            super("simplehats_on_hats_shader_auxiliary_color_mask",
                AuxiliaryColorMaskStateShard::disableAuxiliaryBuffers,
                AuxiliaryColorMaskStateShard::restoreAuxiliaryBuffers);
        }

        private static void disableAuxiliaryBuffers() {
            // Starts at index 1 so draw buffer 0, the primary output, keeps its mask; with a limit
            // of 8 this masks buffers 1 to 7.
            int attachmentCount = drawBufferCount();
            for (int buffer = 1; buffer < attachmentCount; buffer++) {
                GL30C.glColorMaski(buffer, false, false, false, false);
            }
        }

        private static void restoreAuxiliaryBuffers() {
            int attachmentCount = drawBufferCount();
            for (int buffer = 1; buffer < attachmentCount; buffer++) {
                // Re-enables every channel on those buffers rather than restoring whatever mask
                // was set before setup.
                GL30C.glColorMaski(buffer, true, true, true, true);
            }
        }

        private static int drawBufferCount() {
            if (maxDrawBuffers < 0) {
                maxDrawBuffers = GL11C.glGetInteger(GL30C.GL_MAX_DRAW_BUFFERS);
            }
            return maxDrawBuffers;
        }
    }

    private static void setupStates(RenderStateShard[] states) {
        for (RenderStateShard state : states) {
            state.setupRenderState();
        }
    }

    private static void clearStates(RenderStateShard[] states) {
        // Clearing runs in the same forward order as setup, not reversed.
        for (RenderStateShard state : states) {
            state.clearRenderState();
        }
    }
}
