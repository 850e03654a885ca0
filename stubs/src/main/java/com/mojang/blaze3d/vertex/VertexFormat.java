// Stand-in for Minecraft's VertexFormat, written from this project's callers (stub host).
package com.mojang.blaze3d.vertex;

import java.util.List;

/** An ordered list of elements; the vertex size is padded to whole ints, as the game's is. */
public class VertexFormat {
    private final List<VertexFormatElement> elements;
    private final int vertexSize;

    public VertexFormat(List<VertexFormatElement> elements) {
        this.elements = List.copyOf(elements);
        int size = 0;
        for (VertexFormatElement element : elements) {
            size += element.byteSize();
        }
        this.vertexSize = (size + 3) / 4 * 4;
    }

    public int getOffset(VertexFormatElement element) {
        int offset = 0;
        for (VertexFormatElement candidate : elements) {
            if (candidate.equals(element)) {
                return offset;
            }
            offset += candidate.byteSize();
        }
        return -1;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    public enum Mode {
        QUADS
    }
}
