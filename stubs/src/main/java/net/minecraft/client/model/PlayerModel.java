// Stand-in for Minecraft's PlayerModel, written from this project's callers (stub host).
// Head, body, arms and legs as boxes on a 64x64 skin; the head follows the look angles.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/**
 * Unlike the game's player model, it has no outer layers such as the hat, jacket or sleeves, and
 * setupAnim turns only the head, so the arms and legs never swing.
 */
public class PlayerModel<T extends LivingEntity> extends EntityModel<T> implements HeadedModel {
    private final ModelPart root;
    private final ModelPart head;

    public PlayerModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
    }

    public static ModelPart createMesh(boolean slim) {
        float armWidth = slim ? 3.0F : 4.0F;
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", part(0, 0, -4, -8, -4, 8, 8, 8, 0, 0, 0));
        parts.put("body", part(16, 16, -4, 0, -2, 8, 12, 4, 0, 0, 0));
        parts.put("right_arm", part(40, 16, -armWidth + 1, -2, -2, armWidth, 12, 4, -5, 2, 0));
        parts.put("left_arm", part(32, 48, -1, -2, -2, armWidth, 12, 4, 5, 2, 0));
        parts.put("right_leg", part(0, 16, -2, 0, -2, 4, 12, 4, -1.9F, 12, 0));
        parts.put("left_leg", part(16, 48, -2, 0, -2, 4, 12, 4, 1.9F, 12, 0));
        return new ModelPart(List.of(), parts);
    }

    private static ModelPart part(int texU, int texV, float x, float y, float z, float width, float height, float depth,
            float poseX, float poseY, float poseZ) {
        ModelPart part = new ModelPart(List.of(new ModelPart.Cube(texU, texV, x, y, z, width, height, depth, 0.0F, 64, 64)),
                Map.of());
        part.setPos(poseX, poseY, poseZ);
        return part;
    }

    @Override
    public ModelPart getHead() {
        return head;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch) {
        head.yRot = netHeadYaw * ((float) Math.PI / 180.0F);
        head.xRot = headPitch * ((float) Math.PI / 180.0F);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        root.render(poseStack, consumer, light, overlay, color);
    }
}
