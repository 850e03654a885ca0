/*
 * Shows one transient client message at the top centre of the screen. show replaces any current
 * message and restarts a 3.5-second timer, and render draws the message only until that time
 * passes.
 */
package lanviza.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ClientFeedbackOverlay {
    private static Component message;
    private static long expiresAt;

    private ClientFeedbackOverlay() {
    }

    public static void show(Component value) {
        message = value;
        expiresAt = System.currentTimeMillis() + 3_500L;
    }

    public static void render(GuiGraphics graphics, int screenWidth) {
        if (message == null || System.currentTimeMillis() >= expiresAt) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        graphics.drawCenteredString(minecraft.font, message, screenWidth / 2, 6, 0xffffd54a);
    }
}
