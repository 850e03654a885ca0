// Stand-in for Simple Hats' hat stand renderer, written from this project's callers (stub host).
// Draws the stand's body (HatDisplayModel); its HatDisplayLayer draws the hat in its item slot.
package fonnymunkey.simplehats.client.hatdisplay;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public class HatDisplayRenderer extends LivingEntityRenderer<HatDisplay, HatDisplayModel<HatDisplay>> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("simplehats", "textures/entity/hatdisplay.png");

    public HatDisplayRenderer(EntityRendererProvider.Context context) {
        super(context, new HatDisplayModel<>(), 0.0F);
        addLayer(new HatDisplayLayer<>(this));
    }

    @Override
    public ResourceLocation getTextureLocation(HatDisplay stand) {
        return TEXTURE;
    }

    /** The stand faces its body yaw. */
    @Override
    protected void setupRotations(HatDisplay stand, PoseStack poseStack, float bob, float yBodyRot, float partialTick,
            float scale) {
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - yBodyRot));
    }
}
