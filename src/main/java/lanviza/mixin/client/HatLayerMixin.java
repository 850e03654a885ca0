package lanviza.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fonnymunkey.simplehats.client.hat.HatLayer;
import fonnymunkey.simplehats.common.init.SimpleHatsConfigAbstract;

import io.wispforest.accessories.Accessories;
import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HeadedModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import lanviza.HatStandSupport;
import lanviza.client.HatSlotAdjustmentClientSync;
import lanviza.client.HatSlotAdjustmentTransforms;

/**
 * Applies a player's adjustments for the first visible hat slot to the hat Simple Hats draws; the
 * hats after it are drawn by ExtraSimpleHatLayer, which also spawns the particles of each slot.
 */
@Mixin(HatLayer.class)
public abstract class HatLayerMixin<T extends LivingEntity, M extends EntityModel<T> & HeadedModel> extends RenderLayer<T, M> {
    /**
     * This exists only to satisfy RenderLayer's constructor. A mixin's constructor is not merged
     * into HatLayer.
     */
    private HatLayerMixin(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @Inject(method = "render(Lnet/minecraft/world/item/ItemStack;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/world/entity/LivingEntity;FFFFFF)V",
            at = @At("HEAD"), cancellable = true)
    private void lanviza$renderAdjustedBaseHat(ItemStack stack, PoseStack poseStack, MultiBufferSource buffers, int light,
            LivingEntity entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
            float netHeadYaw, float headPitch, CallbackInfo ci) {
        // Other entities keep Simple Hats' own drawing.
        if (!(entity instanceof Player player)) {
            return;
        }
        // Simple Hats' own particles for this hat give way to the per-slot ones.
        ci.cancel();
        // The slot index is read from the player's container, so the adjustments and priority
        // below match the slot this stack came from.
        int slot = HatSlotAdjustmentTransforms.firstVisibleSimpleHatSlot(player);
        // When the first hat is faded to the minimum opacity, the first visible slot is a later
        // one, which ExtraSimpleHatLayer draws; the faded hat itself is not drawn.
        AccessoriesContainer container = AccessoriesCapability.get(player).getContainers().get(HatStandSupport.SLOT_NAME);
        boolean showCosmetics = Accessories.config().clientOptions.showCosmeticAccessories();
        // The hat is skipped when the player is invisible, when this stack is not what the first
        // visible slot shows (cosmetic or not), or when that slot is faded out.
        if (player.isInvisible()
                || HatSlotAdjustmentTransforms.stackToRender(container, slot, showCosmetics) != stack
                || !HatSlotAdjustmentTransforms.isOpacityVisible(HatSlotAdjustmentClientSync.adjustmentsFor(player), slot)) {
            return;
        }
        // Simple Hats' head-item placement for a player, then the slot's adjustments.
        poseStack.pushPose();
        poseStack.scale(1.01F, 1.01F, 1.01F);
        // Simple Hats' configured offset is applied before the head transform, so it moves along
        // the model's axes rather than the turned head's.
        poseStack.translate(0.0D, -SimpleHatsConfigAbstract.hatYOffset(), 0.0D);
        getParentModel().getHead().translateAndRotate(poseStack);
        // In the y-down model space, -0.25 lifts the hat a quarter block above the head pivot. The
        // turn and the negative y and z scale then flip it into item space.
        poseStack.translate(0.0F, -0.25F, 0.0F);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        poseStack.scale(0.625F, -0.625F, -0.625F);
        // The slot's own adjustments come before the render-priority scale, which counts only the
        // visible hats.
        HatSlotAdjustmentTransforms.apply(poseStack, player, slot);
        HatSlotAdjustmentTransforms.applyRenderPriority(poseStack, slot,
            HatSlotAdjustmentTransforms.visibleSimpleHatCount(player));
        Minecraft.getInstance().getEntityRenderDispatcher().getItemInHandRenderer().renderItem(
            entity, stack, ItemDisplayContext.HEAD, false, poseStack,
            HatSlotAdjustmentTransforms.appearanceBuffers(buffers, player, slot), light);
        poseStack.popPose();
    }
}
