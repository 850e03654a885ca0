// Stand-in for Minecraft's ModelPart, written from this project's callers (stub host).
// A part of an entity model: boxes in pixel units, a pose (offset and rotation) and children.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Has no scale or skipDraw fields, so a pose is only an offset and a rotation, unlike Minecraft's
 * ModelPart.
 */
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Moves into this part's space: offset in pixels (1/16 block), then the rotation. */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        if (!visible) {
            return;
        }
        poseStack.pushPose();
        translateAndRotate(poseStack);
        PoseStack.Pose pose = poseStack.last();
        for (Cube cube : cubes) {
            for (Polygon polygon : cube.polygons) {
                Vector3f normal = pose.normal().transform(new Vector3f(polygon.normal));
                for (Vertex vertex : polygon.vertices) {
                    Vector4f position = pose.pose().transform(
                            new Vector4f(vertex.x / 16.0F, vertex.y / 16.0F, vertex.z / 16.0F, 1.0F));
                    consumer.addVertex(position.x(), position.y(), position.z())
                            .setColor(color)
                            .setUv(vertex.u, vertex.v)
                            .setOverlay(overlay)
                            .setLight(light)
                            .setNormal(normal.x(), normal.y(), normal.z());
                }
            }
        }
        for (ModelPart child : children.values()) {
            child.render(poseStack, consumer, light, overlay, color);
        }
        poseStack.popPose();
    }

    /**
     * A box at (minX, minY, minZ) of the given size, grown by inflate on each side, with the
     * usual box unwrap from (texU, texV) on a texture of texWidth x texHeight.
     */
    public static final class Cube {
        private final Polygon[] polygons;

        /**
         * Takes one inflate for all three axes and no mirror flag or face set, unlike the
         * constructor of Minecraft's ModelPart.Cube.
         */
        public Cube(int texU, int texV, float minX, float minY, float minZ, float width, float height, float depth,
                float inflate, float texWidth, float texHeight) {
            float x0 = minX - inflate;
            float y0 = minY - inflate;
            float z0 = minZ - inflate;
            float x1 = minX + width + inflate;
            float y1 = minY + height + inflate;
            float z1 = minZ + depth + inflate;
            float u0 = texU;
            float u1 = texU + depth;
            float u2 = texU + depth + width;
            float u3 = texU + depth + width + width;
            float u4 = texU + depth + width + depth;
            float u5 = texU + depth + width + depth + width;
            float v0 = texV;
            float v1 = texV + depth;
            float v2 = texV + depth + height;
            polygons = new Polygon[] {
                // -y face (the top of a model, whose y axis points down)
                new Polygon(new float[] {0, -1, 0}, texWidth, texHeight,
                        x1, y0, z1, u1, v0, x0, y0, z1, u2, v0, x0, y0, z0, u2, v1, x1, y0, z0, u1, v1),
                // +y face
                new Polygon(new float[] {0, 1, 0}, texWidth, texHeight,
                        x1, y1, z0, u2, v1, x0, y1, z0, u3, v1, x0, y1, z1, u3, v0, x1, y1, z1, u2, v0),
                // -x face
                new Polygon(new float[] {-1, 0, 0}, texWidth, texHeight,
                        x0, y0, z0, u0, v1, x0, y0, z1, u1, v1, x0, y1, z1, u1, v2, x0, y1, z0, u0, v2),
                // -z face
                new Polygon(new float[] {0, 0, -1}, texWidth, texHeight,
                        x1, y0, z0, u1, v1, x0, y0, z0, u2, v1, x0, y1, z0, u2, v2, x1, y1, z0, u1, v2),
                // +x face
                new Polygon(new float[] {1, 0, 0}, texWidth, texHeight,
                        x1, y0, z1, u2, v1, x1, y0, z0, u4, v1, x1, y1, z0, u4, v2, x1, y1, z1, u2, v2),
                // +z face
                new Polygon(new float[] {0, 0, 1}, texWidth, texHeight,
                        x0, y0, z1, u4, v1, x1, y0, z1, u5, v1, x1, y1, z1, u5, v2, x0, y1, z1, u4, v2)
            };
        }
    }

    private record Vertex(float x, float y, float z, float u, float v) {
    }

    private static final class Polygon {
        private final Vector3f normal;
        private final Vertex[] vertices = new Vertex[4];

        /** Four vertices as x, y, z, u, v with u and v in texture pixels. */
        private Polygon(float[] normal, float texWidth, float texHeight, float... data) {
            this.normal = new Vector3f(normal[0], normal[1], normal[2]);
            for (int i = 0; i < 4; i++) {
                vertices[i] = new Vertex(data[i * 5], data[i * 5 + 1], data[i * 5 + 2],
                        data[i * 5 + 3] / texWidth, data[i * 5 + 4] / texHeight);
            }
        }
    }
}
