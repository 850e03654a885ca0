// Stand-in for Minecraft's GameRenderer, written from this project's callers (stub host).
// Sets up the camera and the projection for a frame and has the level drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void resetProjectionMatrix(Matrix4f projection) {
        RenderSystem.setProjectionMatrix(projection);
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** Draws the level as seen from the camera entity (nothing when no level is loaded). */
    public void renderLevel(float partialTick) {
        Entity cameraEntity = minecraft.cameraEntity != null ? minecraft.cameraEntity : minecraft.player;
        if (minecraft.level == null || cameraEntity == null) {
            return;
        }
        boolean detached = minecraft.options.getCameraType() != CameraType.FIRST_PERSON;
        mainCamera.setup(cameraEntity, detached, partialTick);
        float aspect = (float) minecraft.getWindow().getWidth() / Math.max(1, minecraft.getWindow().getHeight());
        // Fixed 70° field of view and 256 far plane; Minecraft's follow the FOV and
        // render-distance options.
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(70.0), aspect, 0.05F, 256.0F);
        resetProjectionMatrix(projection);
        Matrix4f modelView = new Matrix4f().rotation(mainCamera.rotation().conjugate(new Quaternionf()));
        minecraft.levelRenderer.renderLevel(partialTick, mainCamera, modelView, projection);
    }
}
