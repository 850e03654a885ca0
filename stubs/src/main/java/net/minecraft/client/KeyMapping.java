// Stand-in for Minecraft's KeyMapping, written from this project's callers (stub host).
// A mapping binds a name to a key; the keyboard handler marks keys down/up and counts clicks,
// which the game drains with consumeClick().
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /** Counts one press for every mapping bound to the key. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : mappingsFor(key)) {
            mapping.clickCount++;
        }
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : mappingsFor(key)) {
            mapping.isDown = down;
        }
    }

    private static List<KeyMapping> mappingsFor(InputConstants.Key key) {
        synchronized (ALL) {
            return ALL.stream().filter(mapping -> mapping.key == key).toList();
        }
    }

    public String getName() {
        return name;
    }

    public boolean isDown() {
        return isDown;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean matches(int keyCode, int scanCode) {
        return key == InputConstants.getKey(keyCode, scanCode);
    }

    public boolean matchesMouse(int button) {
        return key == InputConstants.Type.MOUSE.getOrCreate(button);
    }

    /** NeoForge's context-aware match; the stand-in has a single (universal) key context. */
    public boolean isActiveAndMatches(InputConstants.Key input) {
        // Key modifiers are not checked either, unlike NeoForge's, which also requires the
        // modifier to be active.
        return input == key;
    }
}
