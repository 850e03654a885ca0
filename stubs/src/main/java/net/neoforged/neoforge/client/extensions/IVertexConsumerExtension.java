// Stand-in for NeoForge's IVertexConsumerExtension, written from this project's callers (stub host).
package net.neoforged.neoforge.client.extensions;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.block.model.BakedQuad;

public interface IVertexConsumerExtension {
    /**
     * Puts the quad's four vertices through the pose: colour is the given colour (times the
     * quad's own vertex colour when readExistingColor), the light and overlay are the given ones.
     */
    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue, float alpha,
            int packedLight, int packedOverlay, boolean readExistingColor) {
        VertexConsumer consumer = (VertexConsumer) this;
        int[] data = quad.getVertices();
        int stride = data.length / 4;
        for (int vertex = 0; vertex < 4; vertex++) {
            int base = vertex * stride;
            float r = red;
            float g = green;
            float b = blue;
            float a = alpha;
            if (readExistingColor) {
                int color = data[base + 3];
                r *= (color & 0xFF) / 255.0F;
                g *= (color >>> 8 & 0xFF) / 255.0F;
                b *= (color >>> 16 & 0xFF) / 255.0F;
                a *= (color >>> 24 & 0xFF) / 255.0F;
            }
            int normal = data[base + 7];
            consumer.addVertex(pose, Float.intBitsToFloat(data[base]), Float.intBitsToFloat(data[base + 1]),
                            Float.intBitsToFloat(data[base + 2]))
                    .setColor(channel(r), channel(g), channel(b), channel(a))
                    .setUv(Float.intBitsToFloat(data[base + 4]), Float.intBitsToFloat(data[base + 5]))
                    .setOverlay(packedOverlay)
                    .setLight(packedLight)
                    .setNormal(pose, (byte) normal / 127.0F, (byte) (normal >> 8) / 127.0F, (byte) (normal >> 16) / 127.0F);
        }
    }

    private static int channel(float value) {
        return Math.max(0, Math.min(255, Math.round(value * 255.0F)));
    }
}
