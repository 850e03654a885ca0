// Stand-in for Minecraft's DefaultVertexFormat, written from this project's callers (stub host).
package com.mojang.blaze3d.vertex;

import java.util.List;

public class DefaultVertexFormat {
    /** Baked quad data: position, colour, uv, light, normal (32 bytes, 8 ints). */
    public static final VertexFormat BLOCK = new VertexFormat(List.of(
            VertexFormatElement.POSITION, VertexFormatElement.COLOR, VertexFormatElement.UV0,
            VertexFormatElement.UV2, VertexFormatElement.NORMAL));
    /** Entity vertices: position, colour, uv, overlay, light, normal. */
    public static final VertexFormat NEW_ENTITY = new VertexFormat(List.of(
            VertexFormatElement.POSITION, VertexFormatElement.COLOR, VertexFormatElement.UV0,
            VertexFormatElement.UV1, VertexFormatElement.UV2, VertexFormatElement.NORMAL));
}
