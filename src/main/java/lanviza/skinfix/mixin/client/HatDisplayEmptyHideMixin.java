/*
 * Skips the whole hat display model render when the stand currently being drawn, as returned by
 * HatDisplayRenderState.get(), is marked body-hidden by HatStandSupport.
 */
package lanviza.skinfix.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fonnymunkey.simplehats.client.hatdisplay.HatDisplayModel;
import fonnymunkey.simplehats.common.entity.HatDisplay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import lanviza.HatStandSupport;
import lanviza.client.HatDisplayRenderState;

@Mixin(HatDisplayModel.class)
public abstract class HatDisplayEmptyHideMixin {
    @Inject(
        method = "renderToBuffer",
        at = @At("HEAD"),
        cancellable = true
    )
    private void lanviza_skinfix$hideBodyWithoutHats(PoseStack poseStack, VertexConsumer vertexConsumer, int light, int overlay, int color, CallbackInfo ci) {
        HatDisplay stand = HatDisplayRenderState.get();
        // A null stand means no stand is currently recorded, so the model draws normally.
        // Cancelling at HEAD drops every vertex the model would have emitted for this call.
        if (stand != null && HatStandSupport.isBodyHidden(stand)) {
            ci.cancel();
        }
    }
}
