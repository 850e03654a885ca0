// Stand-in for NeoForge's RenderLevelStageEvent, written from this project's callers (stub host).
package net.neoforged.neoforge.client.event;

import org.joml.Matrix4f;

/** Game-bus event, posted for each stage of a level frame, in the order of Stage. */
public class RenderLevelStageEvent extends net.neoforged.bus.api.Event {
    /** The stages of a level frame, in the order they are posted; entities are drawn after cutout blocks. */
    public enum Stage {
        AFTER_CUTOUT_BLOCKS,
        AFTER_TRANSLUCENT_BLOCKS,
        AFTER_PARTICLES,
        AFTER_LEVEL
    }

    private final Stage stage;
    private final Matrix4f modelViewMatrix;
    private final Matrix4f projectionMatrix;

    public RenderLevelStageEvent(Stage stage, Matrix4f modelViewMatrix, Matrix4f projectionMatrix) {
        this.stage = stage;
        this.modelViewMatrix = modelViewMatrix;
        this.projectionMatrix = projectionMatrix;
    }

    public Stage getStage() {
        return stage;
    }

    public Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    public Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }
}
