// Stand-in for Simple Hats' renderer of the hat in a player's "simplehat" accessory slot,
// written from this project's callers (stub host). It draws one hat: the first slot holding a
// Simple Hat that the slot lets render (the cosmetic stack when cosmetics are shown).
package fonnymunkey.simplehats.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fonnymunkey.simplehats.common.init.SimpleHatsConfigAbstract;
import fonnymunkey.simplehats.common.item.HatItem;

import io.wispforest.accessories.Accessories;
import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class HatLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public HatLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int light, AbstractClientPlayer player,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
            float headPitch) {
        AccessoriesCapability capability = AccessoriesCapability.get(player);
        AccessoriesContainer container = capability == null ? null : capability.getContainers().get("simplehat");
        if (container == null || player.isInvisible()) {
            return;
        }
        boolean showCosmetics = Accessories.config().clientOptions.showCosmeticAccessories();
        for (int slot = 0; slot < container.getSize(); slot++) {
            ItemStack stack = container.getAccessories().getItem(slot);
            ItemStack cosmetic = container.getCosmeticAccessories().getItem(slot);
            if (showCosmetics && !cosmetic.isEmpty()) {
                stack = cosmetic;
            }
            if (stack.getItem() instanceof HatItem && container.shouldRender(slot)) {
                poseStack.pushPose();
                poseStack.scale(1.01F, 1.01F, 1.01F);
                poseStack.translate(0.0D, -SimpleHatsConfigAbstract.hatYOffset(), 0.0D);
                getParentModel().getHead().translateAndRotate(poseStack);
                poseStack.translate(0.0F, -0.25F, 0.0F);
                poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
                poseStack.scale(0.625F, -0.625F, -0.625F);
                renderHat(stack, player, poseStack, buffers, light);
                poseStack.popPose();
                return;
            }
        }
    }

    /** The pose is in head space, sized and turned for a head item. */
    public void renderHat(ItemStack stack, LivingEntity entity, PoseStack poseStack, MultiBufferSource buffers,
            int light) {
        Minecraft.getInstance().getEntityRenderDispatcher().getItemInHandRenderer()
                .renderItem(entity, stack, ItemDisplayContext.HEAD, false, poseStack, buffers, light);
    }
}
