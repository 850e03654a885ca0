/*
 * Collects hat geometry into per-slot buffer batches during the world render and draws them later
 * in one flush. handleRenderStage opens a pass after cutout blocks. It closes the pass after
 * translucent blocks when a shader pack is active, or after particles otherwise, with AFTER_LEVEL
 * as a catch-all. beginPreview and finishPreview open and close a pass outside the world stages.
 * buffers sets a slot bit in activeSlots, and the flush hands those bits to flushActiveSlots
 * through ShaderPackCompatibility.
 */
package lanviza.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;

import java.util.LinkedHashMap;
import java.util.SequencedMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

import lanviza.HatSlotAdjustmentSet;

final class DeferredHatRenderBuffer {
    /**
     * Batches are created lazily in buffers and kept across frames until clear closes them.
     */
    private static final SlotBatch[] SLOT_BATCHES = new SlotBatch[HatSlotAdjustmentSet.SLOT_COUNT];
    /**
     * Bit i is set when slot i has received geometry since the last flush; for example, slots 0
     * and 2 give 0b101.
     */
    private static int activeSlots;
    /**
     * A copy of the mask for flushActiveSlots to read, because activeSlots is zeroed before the
     * flush callback runs.
     */
    private static int slotsToFlush;
    private static final Runnable FLUSH_ACTIVE_SLOTS = DeferredHatRenderBuffer::flushActiveSlots;
    private static boolean worldEntityPass;
    private static boolean deferredEntityPass;
    private static boolean finishAfterParticles;
    private static boolean shaderEntityPhase;
    private static Matrix4f worldModelView;
    private static Matrix4f worldProjection;

    private DeferredHatRenderBuffer() {
    }

    static void handleRenderStage(RenderLevelStageEvent event) {
        // Shadow passes neither open nor close a pass.
        if (ShaderPackCompatibility.isRenderingShadowPass()) {
            return;
        }
        RenderLevelStageEvent.Stage stage = event.getStage();
        if (stage == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
            beginWorldEntityPass(event);
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS && !finishAfterParticles) {
            finishWorldEntityPass(event);
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_PARTICLES && finishAfterParticles) {
            finishWorldEntityPass(event);
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            finishWorldEntityPass(event);
        }
    }

    static boolean isDeferredEntityPass() {
        return worldEntityPass && deferredEntityPass && !ShaderPackCompatibility.isRenderingShadowPass();
    }

    static MultiBufferSource buffers(int slotIndex) {
        int clamped = HatSlotAdjustmentSet.clampSlotIndex(slotIndex);
        // For example, slot 1 sets the bit with value 2. The index is clamped by
        // HatSlotAdjustmentSet before it selects both the bit and the batch.
        activeSlots |= 1 << clamped;
        SlotBatch batch = SLOT_BATCHES[clamped];
        if (batch == null) {
            batch = SLOT_BATCHES[clamped] = new SlotBatch();
        }
        return batch.deferredSource;
    }

    static void beginPreview() {
        // A pass that is still open is flushed first, so its geometry is not mixed into the
        // preview.
        if (worldEntityPass) {
            flushBufferSource();
        }
        worldEntityPass = true;
        boolean shaderPack = ShaderPackCompatibility.isShaderPackInUse();
        // Without a shader pack, deferral is always on; with one, it is on only if
        // ShaderPackCompatibility can flush an entity batch.
        deferredEntityPass = !shaderPack || ShaderPackCompatibility.canFlushDeferredEntityBatch();
        finishAfterParticles = false;
        shaderEntityPhase = shaderPack && deferredEntityPass;
        // Previews leave finishAfterParticles false, so no world matrices are captured and the
        // flush draws with whatever matrices are current.
        worldModelView = null;
        worldProjection = null;
    }

    static void finishPreview() {
        if (!worldEntityPass) {
            return;
        }
        try {
            flushBufferSource();
        } finally {
            worldEntityPass = false;
            deferredEntityPass = false;
            finishAfterParticles = false;
            shaderEntityPhase = false;
            worldModelView = null;
            worldProjection = null;
        }
    }

    static void clear() {
        if (worldEntityPass) {
            flushBufferSource();
        }
        for (int i = 0; i < SLOT_BATCHES.length; i++) {
            SlotBatch batch = SLOT_BATCHES[i];
            if (batch != null) {
                batch.close();
                SLOT_BATCHES[i] = null;
            }
        }
        activeSlots = 0;
    }

    private static void beginWorldEntityPass(RenderLevelStageEvent event) {
        if (worldEntityPass) {
            // A pass left open from the previous frame is flushed before a new one starts.
            finishWorldEntityPass(event);
        }
        boolean shaderPack = ShaderPackCompatibility.isShaderPackInUse();
        finishAfterParticles = !shaderPack;
        deferredEntityPass = !shaderPack || ShaderPackCompatibility.canFlushDeferredEntityBatch();
        shaderEntityPhase = shaderPack && deferredEntityPass;
        // Without a shader pack the flush happens after particles, so this stage's matrices are
        // copied in order to draw the batch as it would have been drawn here.
        if (finishAfterParticles) {
            worldModelView = new Matrix4f(event.getModelViewMatrix());
            worldProjection = new Matrix4f(event.getProjectionMatrix());
        }
        worldEntityPass = true;
    }

    private static void finishWorldEntityPass(RenderLevelStageEvent event) {
        if (worldEntityPass) {
            try {
                flushBufferSource();
            } finally {
                worldEntityPass = false;
                deferredEntityPass = false;
                finishAfterParticles = false;
                shaderEntityPhase = false;
                worldModelView = null;
                worldProjection = null;
            }
        }
    }

    private static void flushBufferSource() {
        slotsToFlush = activeSlots;
        if (slotsToFlush == 0) {
            return;
        }
        activeSlots = 0;
        // The captured matrices are swapped in for the draw. The game projection and the
        // model-view stack are put back in finally, even if the flush fails.
        if (finishAfterParticles && worldModelView != null && worldProjection != null) {
            Matrix4f gameProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
            Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();
            modelViewStack.pushMatrix();
            try {
                modelViewStack.set(worldModelView);
                RenderSystem.applyModelViewMatrix();
                Minecraft.getInstance().gameRenderer.resetProjectionMatrix(new Matrix4f(worldProjection));
                if (shaderEntityPhase) {
                    ShaderPackCompatibility.flushDeferredEntityBatch(FLUSH_ACTIVE_SLOTS);
                } else {
                    ShaderPackCompatibility.flushDeferredBatch(FLUSH_ACTIVE_SLOTS);
                }
            } finally {
                Minecraft.getInstance().gameRenderer.resetProjectionMatrix(gameProjection);
                modelViewStack.popMatrix();
                RenderSystem.applyModelViewMatrix();
            }
        } else if (shaderEntityPhase) {
            ShaderPackCompatibility.flushDeferredEntityBatch(FLUSH_ACTIVE_SLOTS);
        } else {
            ShaderPackCompatibility.flushDeferredBatch(FLUSH_ACTIVE_SLOTS);
        }
    }

    private static void flushActiveSlots() {
        // Reading and then zeroing slotsToFlush means a second callback within the same flush
        // draws nothing.
        int mask = slotsToFlush;
        slotsToFlush = 0;
        // Flush from the highest slot down to the lowest.
        for (int i = 2; i >= 0; i--) {
            // Example: mask 0b101 ends slot 2's batch, then slot 0's.
            if ((mask & 1 << i) != 0) {
                SlotBatch batch = SLOT_BATCHES[i];
                if (batch != null) {
                    batch.endBatch();
                }
            }
        }
    }

    /**
     * Owns one slot's buffers: the shared buffer plus a fixed buffer per render type, all released
     * by close.
     */
    private static final class SlotBatch {
        private final SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers = new LinkedHashMap<>();
        private final ByteBufferBuilder sharedBuffer = new ByteBufferBuilder(1536);
        private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.immediateWithBuffers(fixedBuffers, sharedBuffer);
        private final MultiBufferSource deferredSource = renderType -> {
            // Each render type gets its own fixed buffer of at least 1536 bytes.
            fixedBuffers.computeIfAbsent(renderType, type -> new ByteBufferBuilder(Math.max(1536, type.bufferSize())));
            return bufferSource.getBuffer(renderType);
        };

        private void endBatch() {
            // Draws what was buffered and keeps the buffers for the next frame.
            bufferSource.endBatch();
        }

        private void close() {
            // Pending geometry is drawn before its buffers are closed.
            bufferSource.endBatch();
            for (ByteBufferBuilder buffer : fixedBuffers.values()) {
                buffer.close();
            }
            fixedBuffers.clear();
            sharedBuffer.close();
        }
    }
}
