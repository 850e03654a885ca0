// Stand-in for Simple Hats' hat stand renderer, written from this project's callers (stub host).
// Draws the stand's body (HatDisplayModel) and the hat in its head slot on the head block.
package fonnymunkey.simplehats.client.hatdisplay;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class HatDisplayRenderer extends LivingEntityRenderer<HatDisplay, HatDisplayModel> {
    /** Height of the head block's centre above the stand's feet, where the hat sits. */
    public static final double HAT_Y = 1.376D;
    /** A hat item is drawn at the size of a head. */
    public static final float HAT_SCALE = 0.625F;
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("simplehats", "textures/entity/hatdisplay.png");

    private final ItemInHandRenderer itemInHandRenderer;

    public HatDisplayRenderer(EntityRendererProvider.Context context) {
        super(context, new HatDisplayModel(), 0.0F);
        this.itemInHandRenderer = context.getItemInHandRenderer();
    }

    @Override
    public void render(HatDisplay stand, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int light) {
        super.render(stand, entityYaw, partialTick, poseStack, buffers, light);
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - stand.yBodyRot));
        renderHat(stand, poseStack, buffers, light);
        poseStack.popPose();
    }

    /** The pose is at the stand's feet, turned with it, y up. */
    public void renderHat(HatDisplay stand, PoseStack poseStack, MultiBufferSource buffers, int light) {
        ItemStack hat = stand.getItemBySlot(EquipmentSlot.HEAD);
        if (hat.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate(0.0D, HAT_Y, 0.0D);
        poseStack.scale(HAT_SCALE, HAT_SCALE, HAT_SCALE);
        itemInHandRenderer.renderItem(stand, hat, ItemDisplayContext.HEAD, false, poseStack, buffers, light);
        poseStack.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(HatDisplay stand) {
        return TEXTURE;
    }
}
