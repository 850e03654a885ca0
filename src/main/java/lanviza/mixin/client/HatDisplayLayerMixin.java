package lanviza.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fonnymunkey.simplehats.client.hatdisplay.HatDisplayLayer;
import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.LivingEntity;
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
@Mixin(HatDisplayLayer.class)
public abstract class HatDisplayLayerMixin {
    /** Simple Hats' depth of the hat below the model origin, in the layer's y-down space. */
    private static final double LANVIZA$HAT_Y = 0.97D;
    /**
     * This scale is applied after the move to hatY, so it shrinks the hat without changing the
     * height it sits at.
     */
    private static final float LANVIZA$HAT_SCALE = 0.66F;

    /**
     * The body has been drawn by now. Hats sit on the head block, or at the chosen height while
     * the body is hidden; the skin head is drawn at the same height.
     */
    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/world/entity/LivingEntity;FFFFFF)V",
            at = @At("HEAD"), cancellable = true)
    private void lanviza$renderAdjustedHats(PoseStack poseStack, MultiBufferSource buffers, int light, LivingEntity entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch,
            CallbackInfo ci) {
        // This is cleared before the entity check, so the mark set in setupRotations never
        // outlives this layer, even when the entity is not a stand.
        HatDisplayRenderState.clear();
        if (!(entity instanceof HatDisplay stand)) {
            return;
        }
        // Only stands are cancelled. The slot loop below replaces the stand's single hat.
        ci.cancel();
        HatSlotAdjustmentSet adjustments = HatStandAdjustmentStorage.get(stand);
        NonNullList<ItemStack> stacks = HatStandSupport.renderStacks(stand);
        double hatY = HatStandSupport.isBodyHidden(stand) ? HatStandSupport.hiddenHatRenderY(stand) : LANVIZA$HAT_Y;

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
            // Each hat gets its own push and pop, so one slot's adjustments never carry into the
            // next slot.
            poseStack.pushPose();
            // This is the same 1% grow that the player path in HatLayerMixin uses.
            poseStack.scale(1.01F, 1.01F, 1.01F);
            poseStack.translate(0.0D, hatY, 0.0D);
            poseStack.scale(LANVIZA$HAT_SCALE, LANVIZA$HAT_SCALE, LANVIZA$HAT_SCALE);
            poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
            // The slot's adjustments come last, in the hat's turned space. visibleCount ranks
            // priority among the drawn hats only.
            HatSlotAdjustmentTransforms.apply(poseStack, adjustments, slot, visibleCount);
            // A fully opaque hat whose sprites are all-or-nothing alpha draws as cutout, so it
            // stays stable without a body behind it; collapsed edge UVs take the repaired texture path.
            MultiBufferSource hatBuffers = HatSlotAdjustmentTransforms.appearanceBuffers(
                buffers, adjustments, slot,
                HatStandModelRenderCache.usesOnlyBinaryAlpha(model) && adjustments.get(slot, HatSlotAdjustmentSet.FIELD_OPACITY) >= 99.999D,
                HatStandModelRenderCache.needsUvRepair(model));
            minecraft.getEntityRenderDispatcher().getItemInHandRenderer().renderItem(
                stand, stack, ItemDisplayContext.HEAD, false, poseStack, hatBuffers, light);
            poseStack.popPose();
        }

        // This runs after every hat's pose has been popped, so the head gets the layer's own pose
        // and buffers at the same hatY as the hats.
        HatStandSkinHeadRenderer.render(stand, poseStack, buffers, light, hatY);
    }
}
