// Stand-in for Simple Hats' layer that draws the hat in a hat stand's item slot, written from this
// project's callers (stub host). Like every layer it works in the model's space (y down).
package fonnymunkey.simplehats.client.hatdisplay;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fonnymunkey.simplehats.common.item.HatItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class HatDisplayLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    public HatDisplayLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int light, T display, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        ItemStack stack = display.getItemBySlot(null);
        if (!(stack.getItem() instanceof HatItem) || display.isInvisible()) {
            return;
        }
        poseStack.pushPose();
        poseStack.scale(1.01F, 1.01F, 1.01F);
        // The hat's depth below the model origin: the centre of the stand's head block.
        poseStack.translate(0.0F, 0.97F, 0.0F);
        poseStack.scale(0.66F, 0.66F, 0.66F);
        poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        Minecraft.getInstance().getEntityRenderDispatcher().getItemInHandRenderer()
                .renderItem(display, stack, ItemDisplayContext.HEAD, false, poseStack, buffers, light);
        poseStack.popPose();
    }
}
