// Stand-in for Minecraft's Minecraft (the client), written from this project's callers (stub host).
// One client per JVM: the local player, level, game mode and open screen, the settings, a headless
// window, the keyboard route with its clipboard, and the render objects. The host (or a test)
// drives it: tick() runs a client tick, setScreen opens screens, resizeDisplay follows the window.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.net.Proxy;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Entity cameraEntity;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    private final Window window = new Window(854, 480);
    private final ReloadableResourceManager resourceManager = new ReloadableResourceManager(Minecraft.class.getClassLoader());
    private final TextureManager textureManager = new TextureManager(resourceManager);
    private final SkinManager skinManager = new SkinManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ItemRenderer itemRenderer = new ItemRenderer(textureManager);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(itemRenderer, entityModels);
    public final GameRenderer gameRenderer = new GameRenderer(this);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    public final LevelRenderer levelRenderer = new LevelRenderer(this, entityRenderDispatcher, renderBuffers);
    public final ParticleEngine particleEngine = new ParticleEngine(textureManager);

    private Minecraft() {
        resizeDisplay();
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            // Created on first use; the game's getInstance only returns the client built at
            // startup.
            instance = new Minecraft();
        }
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /** The connection of the local player, none before a world is joined. */
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    /** There is no network: the profile service is asked without a proxy (and fails offline). */
    public Proxy getProxy() {
        return Proxy.NO_PROXY;
    }

    public ReloadableResourceManager getResourceManager() {
        return resourceManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /** Single player: an open pause screen pauses the game. */
    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    /** The new screen is laid out for the current window; null returns to the game. */
    public void setScreen(Screen next) {
        // Unlike the game's setScreen, the old screen's removed() and the new one's added() are
        // not called.
        screen = next;
        if (next != null) {
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Applies the GUI scale option to the window's size and lays the open screen out again. */
    public void resizeDisplay() {
        window.setGuiScale(window.calculateScale(options.guiScale().get()));
        if (screen != null) {
            screen.resize(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /**
     * One client tick: the open screen ticks, particles age unless the game is paused, then the
     * end-of-tick event is posted on the game bus.
     */
    public void tick() {
        if (screen != null) {
            screen.tick();
        }
        if (!isPaused()) {
            particleEngine.tick();
        }
        // Only the Post event is posted; the game also posts ClientTickEvent.Pre before ticking.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
