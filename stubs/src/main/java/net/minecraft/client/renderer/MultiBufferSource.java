// Stand-in for Minecraft's MultiBufferSource, written from this project's callers (stub host).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SequencedMap;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    static BufferSource immediate(ByteBufferBuilder sharedBuffer) {
        return immediateWithBuffers(new LinkedHashMap<>(), sharedBuffer);
    }

    static BufferSource immediateWithBuffers(SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers,
            ByteBufferBuilder sharedBuffer) {
        return new BufferSource(sharedBuffer, fixedBuffers);
    }

    /**
     * Collects vertices per render type and draws a type's batch when it ends. Types with a fixed
     * buffer keep collecting until ended; all other types share one buffer, so asking for another
     * such type first draws the previous one.
     */
    class BufferSource implements MultiBufferSource {
        protected final ByteBufferBuilder sharedBuffer;
        protected final SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers;
        protected final Map<RenderType, BufferBuilder> startedBuilders = new LinkedHashMap<>();
        protected RenderType lastSharedType;

        protected BufferSource(ByteBufferBuilder sharedBuffer, SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers) {
            this.sharedBuffer = sharedBuffer;
            this.fixedBuffers = fixedBuffers;
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            BufferBuilder builder = startedBuilders.get(renderType);
            if (builder != null) {
                return builder;
            }
            if (!fixedBuffers.containsKey(renderType)) {
                if (lastSharedType != null) {
                    endBatch(lastSharedType);
                }
                lastSharedType = renderType;
            }
            // The new builder writes into neither the shared buffer nor a fixed one, unlike
            // Minecraft, whose BufferBuilder allocates from those ByteBufferBuilders; here they
            // are held but never filled.
            builder = new BufferBuilder();
            startedBuilders.put(renderType, builder);
            return builder;
        }

        public void endLastBatch() {
            if (lastSharedType != null) {
                endBatch(lastSharedType);
                lastSharedType = null;
            }
        }

        public void endBatch() {
            endLastBatch();
            for (RenderType renderType : new ArrayList<>(startedBuilders.keySet())) {
                endBatch(renderType);
            }
        }

        public void endBatch(RenderType renderType) {
            BufferBuilder builder = startedBuilders.remove(renderType);
            if (renderType == lastSharedType) {
                lastSharedType = null;
            }
            if (builder != null && !builder.vertices().isEmpty()) {
                BufferUploader.draw(renderType, builder.vertices());
            }
        }
    }
}
