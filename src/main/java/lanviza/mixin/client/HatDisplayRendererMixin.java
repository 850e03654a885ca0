package lanviza.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fonnymunkey.simplehats.client.hatdisplay.HatDisplayRenderer;
import fonnymunkey.simplehats.common.entity.HatDisplay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import lanviza.client.HatDisplayRenderState;

/**
 * Marks the stand being rendered before its body model draws, so the model can tell it is drawing
 * a hidden stand; HatDisplayLayerMixin clears the mark once the body is drawn.
 */
@Mixin(HatDisplayRenderer.class)
public abstract class HatDisplayRendererMixin {
    @Inject(method = "setupRotations(Lfonnymunkey/simplehats/common/entity/HatDisplay;Lcom/mojang/blaze3d/vertex/PoseStack;FFFF)V",
            at = @At("HEAD"))
    private void lanviza$beginStandRender(HatDisplay stand, PoseStack poseStack, float bob, float yBodyRot,
            float partialTick, float scale, CallbackInfo ci) {
        // setupRotations runs before the body model draws, so the mark is already in place for it.
        // The mark is set for every stand and cleared in the layer.
        HatDisplayRenderState.set(stand);
    }
}
