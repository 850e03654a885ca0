// Stand-in for Minecraft's InventoryScreen, written from this project's callers (stub host).
// Only its entity preview: poses the entity at a GUI point and sends it through the entity
// render dispatcher into the GUI's buffer source.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class InventoryScreen {
    private InventoryScreen() {
    }

    /**
     * The model is scaled up with y pointing down the screen (GUI space), lifted by translation,
     * turned by pose, and drawn at full brightness.
     */
    public static void renderEntityInInventory(GuiGraphics graphics, float x, float y, float scale, Vector3f translation,
            Quaternionf pose, Quaternionf cameraOrientation, LivingEntity entity) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 50.0F);
        graphics.pose().scale(scale, scale, -scale);
        graphics.pose().translate(translation.x, translation.y, translation.z);
        graphics.pose().mulPose(pose);
        // cameraOrientation goes unused here, while Minecraft aims the dispatcher's camera with
        // it.
        Minecraft.getInstance().getEntityRenderDispatcher().render(entity, 0.0D, 0.0D, 0.0D, 0.0F, 1.0F, graphics.pose(), graphics.bufferSource(), 0xF000F0);
        graphics.flush();
        graphics.pose().popPose();
    }
}
