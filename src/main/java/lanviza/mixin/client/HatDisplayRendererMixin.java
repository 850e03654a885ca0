package lanviza.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fonnymunkey.simplehats.client.hatdisplay.HatDisplayRenderer;
import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import lanviza.HatSlotAdjustmentSet;
import lanviza.HatStandAdjustmentStorage;
import lanviza.HatStandSupport;
import lanviza.client.HatDisplayRenderState;
import lanviza.client.HatSlotAdjustmentTransforms;
import lanviza.client.HatStandModelRenderCache;
import lanviza.client.HatStandSkinHeadRenderer;

/**
 * Draws a stand's hats from its accessory slots with the stand's own adjustments, and its skin
 * head, in place of the stand's single hat.
 */
@Mixin(HatDisplayRenderer.class)
public abstract class HatDisplayRendererMixin {
    private static final String RENDER =
        "render(Lfonnymunkey/simplehats/common/entity/HatDisplay;FFLcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lnet/minecraft/client/renderer/MultiBufferSource;I)V";

    /**
     * Marks the stand for the whole render, so the body model can tell it is drawing a hidden stand.
     */
    @Inject(method = RENDER, at = @At("HEAD"))
    private void lanviza$beginStandRender(HatDisplay stand, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int light, CallbackInfo ci) {
        HatDisplayRenderState.set(stand);
    }

    @Inject(method = RENDER, at = @At("RETURN"))
    private void lanviza$endStandRender(HatDisplay stand, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int light, CallbackInfo ci) {
        HatDisplayRenderState.clear();
    }

    /**
     * The pose arrives at the stand's feet, turned with it. Hats sit on the head block, or at the
     * chosen height while the body is hidden; the skin head is drawn at the same height.
     */
    @Inject(method = "renderHat", at = @At("HEAD"), cancellable = true)
    private void lanviza$renderAdjustedHats(HatDisplay stand, PoseStack poseStack, MultiBufferSource buffers, int light,
            CallbackInfo ci) {
        ci.cancel();
        HatSlotAdjustmentSet adjustments = HatStandAdjustmentStorage.get(stand);
        NonNullList<ItemStack> stacks = HatStandSupport.renderStacks(stand);
        double hatY = HatStandSupport.isBodyHidden(stand)
            ? HatStandSupport.hiddenHatRenderY(stand)
            : HatDisplayRenderer.HAT_Y;

        // Only hats that will be seen take part in the render-priority scale.
        int visibleCount = 0;
        for (int slot = 0; slot < stacks.size(); slot++) {
            if (HatStandSupport.isSimpleHat(stacks.get(slot)) && HatSlotAdjustmentTransforms.isOpacityVisible(adjustments, slot)) {
                visibleCount++;
            }
        }

        Minecraft minecraft = Minecraft.getInstance();
        for (int slot = 0; slot < stacks.size(); slot++) {
            ItemStack stack = stacks.get(slot);
            if (!HatStandSupport.isSimpleHat(stack) || !HatSlotAdjustmentTransforms.isOpacityVisible(adjustments, slot)) {
                continue;
            }
            BakedModel model = minecraft.getItemRenderer().getModel(stack, stand.level(), stand, 0);
            poseStack.pushPose();
            poseStack.translate(0.0D, hatY, 0.0D);
            poseStack.scale(HatDisplayRenderer.HAT_SCALE, HatDisplayRenderer.HAT_SCALE, HatDisplayRenderer.HAT_SCALE);
            HatSlotAdjustmentTransforms.apply(poseStack, adjustments, slot, visibleCount);
            // Hats whose sprites are all-or-nothing alpha draw as cutout, so they stay stable
            // without a body behind them; collapsed edge UVs take the repaired texture path.
            MultiBufferSource hatBuffers = HatSlotAdjustmentTransforms.appearanceBuffers(
                buffers, adjustments, slot,
                HatStandModelRenderCache.usesOnlyBinaryAlpha(model),
                HatStandModelRenderCache.needsUvRepair(model));
            minecraft.getEntityRenderDispatcher().getItemInHandRenderer().renderItem(
                stand, stack, ItemDisplayContext.HEAD, false, poseStack, hatBuffers, light);
            poseStack.popPose();
        }

        // The head model is built y-down like an entity model, centred on the given offset.
        poseStack.pushPose();
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        HatStandSkinHeadRenderer.render(stand, poseStack, buffers, light, -hatY);
        poseStack.popPose();
    }
}
