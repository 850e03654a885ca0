// Stand-in for Minecraft's SkullModel, written from this project's callers (stub host).
// A player head: an 8x8x8 box with the hat overlay box around it, on a 64x64 skin.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;

public class SkullModel extends Model {
    private final ModelPart root;
    private final ModelPart head;

    public SkullModel(ModelPart root) {
        super(RenderType::entityTranslucent);
        this.root = root;
        this.head = root.getChild("head");
    }

    /**
     * Returns the finished part tree directly, unlike Minecraft, which returns a LayerDefinition
     * that EntityModelSet bakes.
     */
    public static ModelPart createHumanoidHeadLayer() {
        ModelPart hat = new ModelPart(List.of(new ModelPart.Cube(32, 0, -4, -8, -4, 8, 8, 8, 0.25F, 64, 64)), Map.of());
        ModelPart head = new ModelPart(List.of(new ModelPart.Cube(0, 0, -4, -8, -4, 8, 8, 8, 0.0F, 64, 64)),
                Map.of("hat", hat));
        return new ModelPart(List.of(), Map.of("head", head));
    }

    /** Angles in degrees. */
    public void setupAnim(float mouthAnimation, float yRot, float xRot) {
        head.yRot = yRot * ((float) Math.PI / 180.0F);
        head.xRot = xRot * ((float) Math.PI / 180.0F);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        root.render(poseStack, consumer, light, overlay, color);
    }
}
