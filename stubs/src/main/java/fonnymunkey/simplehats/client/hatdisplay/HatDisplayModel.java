// Stand-in for Simple Hats' HatDisplayModel, written from this project's callers (stub host).
package fonnymunkey.simplehats.client.hatdisplay;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/**
 * The hat stand's body: a base plate, a short pole and a head block, whose centre is where
 * HatDisplayLayer puts the hat (model y points down from 1.5 blocks above the feet).
 */
public class HatDisplayModel<T extends LivingEntity> extends EntityModel<T> {
    private static final float TEXTURE_SIZE = 64.0F;
    private final ModelPart body;

    public HatDisplayModel() {
        this.body = new ModelPart(List.of(
                new ModelPart.Cube(0, 0, -6.0F, 22.0F, -6.0F, 12.0F, 2.0F, 12.0F, 0.0F, TEXTURE_SIZE, TEXTURE_SIZE),
                new ModelPart.Cube(0, 14, -1.0F, 19.5F, -1.0F, 2.0F, 2.5F, 2.0F, 0.0F, TEXTURE_SIZE, TEXTURE_SIZE),
                new ModelPart.Cube(32, 0, -4.0F, 11.5F, -4.0F, 8.0F, 8.0F, 8.0F, 0.0F, TEXTURE_SIZE, TEXTURE_SIZE)),
                Map.of());
    }

    /** The stand has no moving parts. */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        body.render(poseStack, consumer, light, overlay, color);
    }
}
