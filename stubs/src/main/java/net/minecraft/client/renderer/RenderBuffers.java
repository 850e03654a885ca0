// Stand-in for Minecraft's RenderBuffers, written from this project's callers (stub host).
// The frame's main buffer source: the item sheets and the glint keep their own buffers (so
// they can be collected alongside entity types), everything else shares one.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;

import java.util.LinkedHashMap;
import java.util.SequencedMap;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource;

    public RenderBuffers() {
        SequencedMap<RenderType, ByteBufferBuilder> fixed = new LinkedHashMap<>();
        // Fewer fixed types than the game, which also fixes the chunk layers.
        fixed.put(Sheets.cutoutBlockSheet(), new ByteBufferBuilder(Sheets.cutoutBlockSheet().bufferSize()));
        fixed.put(Sheets.translucentCullBlockSheet(), new ByteBufferBuilder(Sheets.translucentCullBlockSheet().bufferSize()));
        fixed.put(RenderType.entityGlint(), new ByteBufferBuilder(RenderType.entityGlint().bufferSize()));
        bufferSource = MultiBufferSource.immediateWithBuffers(fixed, new ByteBufferBuilder(786432));
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
