// Stand-in for Minecraft's LevelRenderer, written from this project's callers (stub host).
// One frame of the level, in the game's order (there is no terrain): the cutout-blocks stage,
// the entities, the translucent-blocks stage, the particles, the particles stage, the end of
// the level. Every stage posts RenderLevelStageEvent on the game bus.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

public class LevelRenderer {
    /** Full block and sky light; the host has no light engine. */
    private static final int FULL_BRIGHT = 0xF000F0;

    private final Minecraft minecraft;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final RenderBuffers renderBuffers;

    public LevelRenderer(Minecraft minecraft, EntityRenderDispatcher entityRenderDispatcher, RenderBuffers renderBuffers) {
        this.minecraft = minecraft;
        this.entityRenderDispatcher = entityRenderDispatcher;
        this.renderBuffers = renderBuffers;
    }

    public void renderLevel(float partialTick, Camera camera, Matrix4f modelView, Matrix4f projection) {
        post(RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, modelView, projection);

        MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
        PoseStack poseStack = new PoseStack();
        Vec3 cameraPosition = camera.getPosition();
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity == camera.getEntity() && !camera.isDetached()) {
                continue;
            }
            // Every entity gets full light and none is culled, unlike the game, which takes each
            // entity's light from the level and skips entities outside the view.
            entityRenderDispatcher.render(entity, entity.getX() - cameraPosition.x, entity.getY() - cameraPosition.y,
                    entity.getZ() - cameraPosition.z, entity.getYRot(), partialTick, poseStack, buffers, FULL_BRIGHT);
        }
        buffers.endBatch();
        post(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, modelView, projection);

        minecraft.particleEngine.render(camera, partialTick, buffers);
        buffers.endBatch();
        post(RenderLevelStageEvent.Stage.AFTER_PARTICLES, modelView, projection);
        post(RenderLevelStageEvent.Stage.AFTER_LEVEL, modelView, projection);
    }

    private static void post(RenderLevelStageEvent.Stage stage, Matrix4f modelView, Matrix4f projection) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, modelView, projection));
    }
}
