// Stand-in for Minecraft's RenderStateShard, written from this project's callers (stub host).
// A named piece of GL state with setup and clear actions. There is no GL here: the host never
// runs these actions (the shared shards below carry only their names).
package net.minecraft.client.renderer;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected static final RenderStateShard NO_TRANSPARENCY = named("no_transparency");
    protected static final RenderStateShard TRANSLUCENT_TRANSPARENCY = named("translucent_transparency");
    protected static final RenderStateShard LEQUAL_DEPTH_TEST = named("depth_test");
    protected static final RenderStateShard CULL = named("cull");
    protected static final RenderStateShard LIGHTMAP = named("lightmap");
    protected static final RenderStateShard OVERLAY = named("overlay");
    protected static final RenderStateShard NO_LAYERING = named("no_layering");
    protected static final RenderStateShard MAIN_TARGET = named("main_target");
    protected static final RenderStateShard DEFAULT_TEXTURING = named("default_texturing");
    protected static final RenderStateShard COLOR_DEPTH_WRITE = named("color_depth_write");
    protected static final RenderStateShard COLOR_WRITE = named("color_write");
    protected static final RenderStateShard DEFAULT_LINE = named("default_line");
    protected static final RenderStateShard NO_COLOR_LOGIC = named("no_color_logic");
    protected static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_CULL_SHADER = new ShaderStateShard(() -> null);

    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() {
        setupState.run();
    }

    public void clearRenderState() {
        clearState.run();
    }

    @Override
    public String toString() {
        return name;
    }

    private static RenderStateShard named(String name) {
        return new RenderStateShard(name, () -> {}, () -> {}) {
        };
    }

    /** Selects the shader given by the supplier when set up. */
    public static class ShaderStateShard extends RenderStateShard {
        private final Supplier<ShaderInstance> shader;

        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            // Unlike the game, setup never sets this shader.
            super("shader", () -> {}, () -> {});
            this.shader = shader;
        }
    }

    /** Binds a texture when set up. */
    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // Unlike the game, blur and mipmap are ignored and setup binds nothing.
            super("texture", () -> {}, () -> {});
            this.texture = texture;
        }
    }
}
