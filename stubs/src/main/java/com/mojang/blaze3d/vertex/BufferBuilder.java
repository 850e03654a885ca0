// Stand-in for Minecraft's BufferBuilder, written from this project's callers (stub host).
// Records each vertex it receives as an object instead of writing bytes.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();
    private Vertex current;

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        current = new Vertex();
        current.x = x;
        current.y = y;
        current.z = z;
        vertices.add(current);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        current().red = red;
        current.green = green;
        current.blue = blue;
        current.alpha = alpha;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        current().u = u;
        current.v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        // Overlay, light and normal are recorded whatever the format, whereas the game's builder
        // skips any element its vertex format lacks.
        current().overlayU = u;
        current.overlayV = v;
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        current().lightU = u;
        current.lightV = v;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        current().normalX = x;
        current.normalY = y;
        current.normalZ = z;
        return this;
    }

    public List<Vertex> vertices() {
        return vertices;
    }

    private Vertex current() {
        if (current == null) {
            throw new IllegalStateException("Not building a vertex");
        }
        return current;
    }

    /** One recorded vertex: position after the pose, colour 0..255, uv, overlay, light, normal. */
    public static final class Vertex {
        public float x;
        public float y;
        public float z;
        /**
         * A field never set keeps these defaults: 255 for colour and zero otherwise. The game's
         * builder instead throws when a vertex is left missing an element of its format.
         */
        public int red = 255;
        public int green = 255;
        public int blue = 255;
        public int alpha = 255;
        public float u;
        public float v;
        public int overlayU;
        public int overlayV;
        public int lightU;
        public int lightV;
        public float normalX;
        public float normalY;
        public float normalZ;

        public int packedOverlay() {
            return overlayV << 16 | overlayU;
        }

        public int packedLight() {
            return lightV << 16 | lightU;
        }
    }
}
