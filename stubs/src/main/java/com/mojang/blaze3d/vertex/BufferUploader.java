// Stand-in for Minecraft's BufferUploader, written from this project's callers (stub host).
// Nothing goes to a GPU: each drawn batch is kept in order, so a frame can be read back.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;

public final class BufferUploader {
    private static final List<DrawnBatch> DRAWN = new ArrayList<>();

    private BufferUploader() {
    }

    public static synchronized void draw(RenderType renderType, List<BufferBuilder.Vertex> vertices) {
        DRAWN.add(new DrawnBatch(renderType, List.copyOf(vertices)));
    }

    /** The batches drawn since the last reset, in draw order. */
    public static synchronized List<DrawnBatch> drawn() {
        return List.copyOf(DRAWN);
    }

    public static synchronized void reset() {
        DRAWN.clear();
    }

    public record DrawnBatch(RenderType renderType, List<BufferBuilder.Vertex> vertices) {
    }
}
