/*
 * Optional Indium compatibility mixin: @Pseudo and require = 0 let every injection be skipped
 * without error when the target class or method is absent. At the head of renderQuad it records
 * the quad being drawn and clears it at return. In between, it replaces the vertex consumer handed
 * to bufferQuad with one built by the IndiumAppearanceProvider, but only while that provider
 * reports an active color transform. Whenever the sprite cannot be resolved or no replacement is
 * produced, the original consumer is used instead.
 */
package lanviza.mixin.client.compat;

import link.infra.indium.renderer.mesh.MutableQuadViewImpl;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.renderer.v1.material.BlendMode;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.class_1058;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import lanviza.client.HatSpriteResolver;
import lanviza.client.IndiumAppearanceProvider;

@Environment(EnvType.CLIENT)
@Pseudo
@Mixin(targets = "link.infra.indium.renderer.render.ItemRenderContext", remap = false)
public abstract class IndiumItemRenderContextMixin {
    @Unique private static final Logger lanviza$LOGGER = LoggerFactory.getLogger("simplehats_on_hats/indium_compat");
    /**
     * These flags are static, so they are shared by every render context and never reset; each
     * warning or info message is logged at most once per run.
     */
    @Unique private static boolean lanviza$activationLogged;
    @Unique private static boolean lanviza$missingSpriteLogged;
    @Unique private static boolean lanviza$fallbackLogged;

    /**
     * This field is per render context and is non-null only while renderQuad runs. It carries the
     * quad into the consumer replacement, because the ModifyArg handlers receive only the
     * consumer.
     */
    @Unique private MutableQuadViewImpl lanviza$activeQuad;

    /**
     * These shadowed fields are read to resolve the DEFAULT blend mode and DEFAULT glint into
     * concrete booleans.
     */
    @Shadow private class_4597 vertexConsumerProvider;
    @Shadow private boolean isDefaultTranslucent;
    @Shadow private boolean isTranslucentDirect;
    @Shadow private boolean isDefaultGlint;

    @Inject(
        method = "renderQuad(Llink/infra/indium/renderer/mesh/MutableQuadViewImpl;)V",
        remap = false,
        at = @At("HEAD"),
        require = 0
    )
    private void lanviza$captureAppearanceQuad(MutableQuadViewImpl quad, CallbackInfo callbackInfo) {
        lanviza$activeQuad = quad;
    }

    @Inject(
        method = "renderQuad(Llink/infra/indium/renderer/mesh/MutableQuadViewImpl;)V",
        remap = false,
        at = @At("RETURN"),
        require = 0
    )
    private void lanviza$clearAppearanceQuad(MutableQuadViewImpl quad, CallbackInfo callbackInfo) {
        lanviza$activeQuad = null;
    }

    // The bufferQuad call is targeted under both its named and intermediary descriptors.
    @ModifyArg(
        method = "renderQuad(Llink/infra/indium/renderer/mesh/MutableQuadViewImpl;)V",
        remap = false,
        at = @At(
            value = "INVOKE",
            target = "Llink/infra/indium/renderer/render/ItemRenderContext;bufferQuad(Llink/infra/indium/renderer/mesh/MutableQuadViewImpl;Lnet/minecraft/client/render/VertexConsumer;)V",
            remap = false
        ),
        index = 1,
        require = 0
    )
    private class_4588 lanviza$replaceNamedAppearanceConsumer(class_4588 originalConsumer) {
        // Both descriptor variants delegate here, so the replacement logic is the same whichever
        // bufferQuad signature is present at runtime.
        return lanviza$replaceAppearanceConsumer(originalConsumer);
    }

    @ModifyArg(
        method = "renderQuad(Llink/infra/indium/renderer/mesh/MutableQuadViewImpl;)V",
        remap = false,
        at = @At(
            value = "INVOKE",
            target = "Llink/infra/indium/renderer/render/ItemRenderContext;bufferQuad(Llink/infra/indium/renderer/mesh/MutableQuadViewImpl;Lnet/minecraft/class_4588;)V",
            remap = false
        ),
        index = 1,
        require = 0
    )
    private class_4588 lanviza$replaceIntermediaryAppearanceConsumer(class_4588 originalConsumer) {
        return lanviza$replaceAppearanceConsumer(originalConsumer);
    }

    @Unique
    private class_4588 lanviza$replaceAppearanceConsumer(class_4588 originalConsumer) {
        MutableQuadViewImpl quad = lanviza$activeQuad;
        // Passthrough happens when no quad is being rendered, when the provider is not an
        // IndiumAppearanceProvider, or when the provider has no color transform.
        if (quad == null
            || !(vertexConsumerProvider instanceof IndiumAppearanceProvider appearance)
            || !appearance.lanviza$hasColorTransform()) {
            return originalConsumer;
        }

        // The sprite is resolved from the quad's cached sprite together with the quad itself. A
        // null result means no usable atlas sprite, and the original consumer is kept.
        class_1058 cachedSprite = HatSpriteResolver.resolve(quad.cachedSprite(), quad);
        if (cachedSprite == null) {
            if (!lanviza$missingSpriteLogged) {
                lanviza$missingSpriteLogged = true;
                lanviza$LOGGER.warn("Indium HSL quad fell back because its atlas sprite could not be resolved.");
            }
            return originalConsumer;
        }

        BlendMode blendMode = quad.material().blendMode();
        // TRANSLUCENT always counts as translucent, and DEFAULT does only when
        // isDefaultTranslucent is set; every other blend mode is treated as opaque.
        boolean translucent = blendMode == BlendMode.TRANSLUCENT
            || (blendMode == BlendMode.DEFAULT && isDefaultTranslucent);
        TriState materialGlint = quad.material().glint();
        // Glint follows the same three-way rule: TRUE enables it, DEFAULT defers to
        // isDefaultGlint, and FALSE disables it.
        boolean glint = materialGlint == TriState.TRUE
            || (materialGlint == TriState.DEFAULT && isDefaultGlint);

        // An opaque quad passes true, true. A translucent quad passes false, and then true or
        // false depending on isTranslucentDirect; for example, translucent with
        // isTranslucentDirect false gives false, false.
        class_4588 replacement = appearance.lanviza$prepareIndiumQuad(
            cachedSprite,
            quad,
            !translucent,
            !translucent || isTranslucentDirect,
            glint
        );
        // A null replacement makes this quad keep the original consumer, while later quads are
        // still tried.
        if (replacement == null) {
            if (!lanviza$fallbackLogged) {
                lanviza$fallbackLogged = true;
                lanviza$LOGGER.warn("Indium HSL quad fell back because its color or texture data was unsupported.");
            }
            return originalConsumer;
        }
        // Activation is logged only on the first successful replacement; every quad that reaches
        // this point returns the replacement.
        if (!lanviza$activationLogged) {
            lanviza$activationLogged = true;
            lanviza$LOGGER.info("Indium HSL transformed consumer activated.");
        }
        return replacement;
    }
}
