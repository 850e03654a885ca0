/*
 * Wires up the client side. register loads the hat-slot adjustment config, then attaches entity
 * layers, shaders, reload listeners and the key mapping on the mod bus, and the tick and
 * render-stage handlers on the game bus. Each client tick advances the adjustment syncs and the
 * texture cache, then turns presses of the open key into the adjustment screen. A shared held flag
 * links the tick handler to claimOpenShortcut, so one press of the key is acted on at most once.
 */
package lanviza.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Method;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

import lanviza.skinfix.client.HatStandSkinProfileRenderer;

public final class ClientRegistration {
    private static final String OPEN_SCREEN_KEY = "key.simplehats_on_hats.open_hat_adjustment_screen";
    private static final String KEY_CATEGORY = "key.categories.simplehats_on_hats";
    private static final KeyMapping OPEN_ADJUSTMENT_SCREEN = new KeyMapping(
            OPEN_SCREEN_KEY,
            InputConstants.Type.KEYSYM,
            59,
            KEY_CATEGORY
    );
    /**
     * Resolved once at class load. It is null when KeyMapping has no isActiveAndMatches(Key), and
     * that null selects the fallback in activeMatch.
     */
    private static final Method ACTIVE_MATCH_METHOD = findActiveMatchMethod();

    /**
     * Set once a press has been used. Only the tick handler clears it, and only when it sees the
     * key up.
     */
    private static boolean openShortcutHeld;

    private ClientRegistration() {
    }

    public static void register(IEventBus modBus) {
        HatSlotAdjustmentConfig.load();
        modBus.addListener(ExtraSimpleHatLayer::addEntityLayers);
        modBus.addListener(HatAppearanceRenderer::registerShaders);
        modBus.addListener(ClientRegistration::registerReloadListeners);
        modBus.addListener(ClientRegistration::registerKeyMappings);
        NeoForge.EVENT_BUS.addListener(ClientRegistration::handleClientTick);
        NeoForge.EVENT_BUS.addListener(DeferredHatRenderBuffer::handleRenderStage);
    }

    private static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_ADJUSTMENT_SCREEN);
    }

    private static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
        // After a resource reload, the model, skin, render-type and texture caches are emptied and
        // pending deferred batches are closed, so nothing built from the old resources is reused.
        event.registerReloadListener((ResourceManagerReloadListener) manager -> {
            HatStandModelRenderCache.clear();
            HatStandSkinProfileRenderer.clearCache();
            HatAppearanceRenderer.clearTextureRenderTypes();
            ShaderAppearanceTextureCache.clear();
            DeferredHatRenderBuffer.clear();
        });
    }

    private static void handleClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        HatSlotAdjustmentClientSync.handleClientTick();
        HatStandAdjustmentClientSync.handleClientTick();
        ShaderAppearanceTextureCache.tick();
        if (!OPEN_ADJUSTMENT_SCREEN.isDown()) {
            // Key released: the shortcut may fire again.
            openShortcutHeld = false;
        }
        // consumeClick drains every queued press. Presses made while another screen is open are
        // discarded, and opening the screen marks the shortcut held so claimOpenShortcut refuses
        // that same press.
        while (OPEN_ADJUSTMENT_SCREEN.consumeClick()) {
            if (minecraft.screen == null) {
                openShortcutHeld = true;
                minecraft.setScreen(new HatSlotAdjustmentScreen(null));
            }
        }
    }

    public static boolean matchesOpenKey(int keyCode, int scanCode) {
        return activeMatch(InputConstants.getKey(keyCode, scanCode), OPEN_ADJUSTMENT_SCREEN.matches(keyCode, scanCode));
    }

    public static boolean matchesOpenMouse(int button) {
        return activeMatch(InputConstants.Type.MOUSE.getOrCreate(button), OPEN_ADJUSTMENT_SCREEN.matchesMouse(button));
    }

    /** True only for the command that edges from up to down. */
    public static boolean claimOpenShortcut() {
        // Example: the key goes down, the first call returns true, and later calls return false
        // until a tick sees the key up.
        if (openShortcutHeld) return false;
        openShortcutHeld = true;
        return true;
    }

    /** Blocks the open shortcut until its key is released. */
    public static void suppressOpenShortcutUntilRelease() {
        openShortcutHeld = true;
    }

    private static Method findActiveMatchMethod() {
        try {
            return KeyMapping.class.getMethod("isActiveAndMatches", InputConstants.Key.class);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    private static boolean activeMatch(InputConstants.Key input, boolean legacyMatch) {
        if (ACTIVE_MATCH_METHOD == null) {
            return legacyMatch;
        }
        try {
            // Boolean.TRUE.equals treats a null return as false, and a failed reflective call
            // falls back to the plain match.
            return Boolean.TRUE.equals(ACTIVE_MATCH_METHOD.invoke(OPEN_ADJUSTMENT_SCREEN, input));
        } catch (ReflectiveOperationException ignored) {
            return legacyMatch;
        }
    }
}
