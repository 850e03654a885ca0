// Stand-in for Minecraft's KeyboardHandler, written from this project's callers (stub host).
// The keyboard route into the game and the clipboard (in memory: there is no display).
// A key event goes to the open screen; with no screen it drives the key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text == null ? "" : text;
    }

    /** action is InputConstants.PRESS, RELEASE or 2 (repeat). A release always lets the key's mappings up. */
    public void keyPress(long window, int keyCode, int scanCode, int action, int modifiers) {
        // window is ignored; the game's handler drops events from other windows.
        InputConstants.Key key = InputConstants.getKey(keyCode, scanCode);
        if (action == InputConstants.RELEASE) {
            KeyMapping.set(key, false);
            return;
        }
        if (minecraft.screen != null) {
            minecraft.screen.keyPressed(keyCode, scanCode, modifiers);
            return;
        }
        KeyMapping.set(key, true);
        if (action == InputConstants.PRESS) {
            KeyMapping.click(key);
        }
    }

    public void charTyped(long window, int codePoint, int modifiers) {
        if (minecraft.screen != null && Character.isBmpCodePoint(codePoint)) {
            minecraft.screen.charTyped((char) codePoint, modifiers);
        }
    }
}
