/*
 * Hands the skin head renderer's static render call to HatStandSkinProfileRenderer before the
 * original body runs. The original drawing happens only when renderOrCancelFallback returns false.
 * A true result cancels it, so the two paths never both draw the same head.
 */
package lanviza.skinfix.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import lanviza.client.HatStandSkinHeadRenderer;
import lanviza.skinfix.client.HatStandSkinProfileRenderer;

/**
 * remap = false keeps the target method name "render" exactly as written instead of looking it up
 * through the game's name mappings.
 */
@Mixin(value = HatStandSkinHeadRenderer.class, remap = false)
public abstract class HatStandSkinHeadRendererMixin {
    @Inject(
        method = "render",
        at = @At("HEAD"),
        cancellable = true
    )
    private static void lanviza_skinfix$renderResolvedProfile(
        HatDisplay stand,
        PoseStack poseStack,
        MultiBufferSource buffers,
        int light,
        double yOffset,
        CallbackInfo ci
    ) {
        // All arguments are passed through unchanged, including yOffset.
        if (HatStandSkinProfileRenderer.renderOrCancelFallback(stand, poseStack, buffers, light, yOffset)) {
            ci.cancel();
        }
    }
}
