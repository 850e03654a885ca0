package lanviza.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fonnymunkey.simplehats.client.HatLayer;

import io.wispforest.accessories.Accessories;
import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import lanviza.client.HatSlotAdjustmentClientSync;
import lanviza.client.HatSlotAdjustmentTransforms;

/**
 * Applies a player's adjustments for the first visible hat slot to the hat Simple Hats draws; the
 * hats after it are drawn by ExtraSimpleHatLayer.
 */
@Mixin(HatLayer.class)
public abstract class HatLayerMixin {
    @Inject(method = "renderHat", at = @At("HEAD"), cancellable = true)
    private void lanviza$renderAdjustedBaseHat(ItemStack stack, LivingEntity entity, PoseStack poseStack,
            MultiBufferSource buffers, int light, CallbackInfo ci) {
        // Other entities keep Simple Hats' own drawing.
        if (!(entity instanceof Player player)) {
            return;
        }
        ci.cancel();
        int slot = HatSlotAdjustmentTransforms.firstVisibleSimpleHatSlot(player);
        // When the first hat is faded to the minimum opacity, the first visible slot is a later
        // one, which ExtraSimpleHatLayer draws; the faded hat itself is not drawn.
        AccessoriesContainer container = AccessoriesCapability.get(player).getContainers().get("simplehat");
        boolean showCosmetics = Accessories.config().clientOptions.showCosmeticAccessories();
        if (HatSlotAdjustmentTransforms.stackToRender(container, slot, showCosmetics) != stack
                || !HatSlotAdjustmentTransforms.isOpacityVisible(HatSlotAdjustmentClientSync.adjustmentsFor(player), slot)) {
            return;
        }
        HatSlotAdjustmentTransforms.apply(poseStack, player, slot);
        HatSlotAdjustmentTransforms.applyRenderPriority(poseStack, slot,
            HatSlotAdjustmentTransforms.visibleSimpleHatCount(player));
        Minecraft.getInstance().getEntityRenderDispatcher().getItemInHandRenderer().renderItem(
            entity, stack, ItemDisplayContext.HEAD, false, poseStack,
            HatSlotAdjustmentTransforms.appearanceBuffers(buffers, player, slot), light);
    }
}
