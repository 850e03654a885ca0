// Stand-in for Minecraft's Gui (the in-game HUD), written from this project's callers (stub host):
// it keeps the action-bar message and the chat lines so a frame (or a test) can read them.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class Gui {
    private Component overlayMessage;
    private final List<Component> chat = new ArrayList<>();

    public void setOverlayMessage(Component message, boolean animateColor) {
        // animateColor is ignored; the game uses it to cycle the message's colour.
        this.overlayMessage = message;
    }

    public Component getOverlayMessage() {
        return this.overlayMessage;
    }

    public List<Component> getChatMessages() {
        return this.chat;
    }
}
