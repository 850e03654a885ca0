/*
 * Runs the hat adjustment screen end to end on an integrated server with a local player and a
 * second, remote player who watches. Tests open the screen by key or directly, edit slots through
 * sliders, boxes and buttons, and check that closing stores the values on the server, sends a sync
 * payload to the watcher and saves config that load() restores. Further tests cover clipboard copy
 * and paste in the current and older text formats, preview drawing measured from recorded vertex
 * batches, preview and zoom modes, companion buttons, and the scrolling layout at large and small
 * windows. The server and both players are shared by all tests, so closeScreens resets the screen,
 * window, slots, preview mode and zoom mode before each one.
 */
package lanviza.client;

import static lanviza.client.GuiDriver.click;
import static lanviza.client.GuiDriver.labelled;
import static lanviza.client.GuiDriver.mc;
import static lanviza.client.GuiDriver.next;
import static lanviza.client.GuiDriver.press;
import static lanviza.client.GuiDriver.release;
import static lanviza.client.GuiDriver.retype;
import static lanviza.client.GuiDriver.tap;
import static lanviza.client.GuiDriver.tooltipped;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;

import fonnymunkey.simplehats.common.init.ModRegistry;

import java.util.List;
import java.util.UUID;

import lanviza.HatAdjustmentClipboardCodec;
import lanviza.HatSlotAdjustmentSet;
import lanviza.skinfix.HatSlotAdjustmentServerStore;
import lanviza.skinfix.HatSlotAdjustmentSyncPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The hat adjustment screen driven by keys and clicks. */
class HatSlotAdjustmentScreenTest {
    /**
     * One key code both opens and closes the screen.
     */
    private static final int OPEN_KEY = 59;
    private static IntegratedServer server;
    /**
     * The local player whose edits are saved and sent; watcher only receives what the server
     * passes on.
     */
    private static ServerPlayer me;
    private static ServerPlayer watcher;

    @BeforeAll
    static void joinWorld() {
        StandInLauncher.load();
        server = new IntegratedServer(mc());
        me = server.joinLocalPlayer(new GameProfile(UUID.randomUUID(), "Dev"));
        watcher = server.joinRemotePlayer(new GameProfile(UUID.randomUUID(), "Watcher"));
        // Two ticks let both joins settle before any test runs.
        server.runTicks(2);
    }

    @AfterAll
    static void leaveWorld() {
        mc().setScreen(null);
        // Only the local player leaves here; the server is not stopped.
        server.leaveLocalPlayer();
    }

    @BeforeEach
    void closeScreens() {
        mc().setScreen(null);
        GuiDriver.resize(854, 480, 0);
        for (int slot = 0; slot < HatSlotAdjustmentConfig.SLOT_COUNT; slot++) {
            HatSlotAdjustmentConfig.resetSlot(slot);
        }
        // Preview and zoom modes are global config as well, and previewZoomCompanionAndLayouts
        // changes both, so they are set back to manual rotate and auto zoom.
        HatSlotAdjustmentConfig.setPreviewMode("MANUAL_ROTATE");
        HatSlotAdjustmentConfig.setPreviewZoomMode("AUTO");
    }

    /** The key opens the screen, edits go to the config, closing saves and sends them. */
    @Test
    void openKeyEditsAndCloseSaveAndSend() {
        // The screen opens on the key's press, and the tick lets the client act on it before the
        // check.
        press(OPEN_KEY);
        server.tick();
        assertInstanceOf(HatSlotAdjustmentScreen.class, mc().screen);
        press(OPEN_KEY); // held key repeating: the screen stays
        assertInstanceOf(HatSlotAdjustmentScreen.class, mc().screen);
        // Releasing and ticking arm the key again for the closing press near the end.
        release(OPEN_KEY);
        server.tick();

        AbstractWidget rotationX = labelled("X");
        // 99% along the X track gives 180 degrees for slot 0, the slot selected when the screen
        // opens.
        click(rotationX, 0.99D, 0.5D);
        assertEquals(180.0D, HatSlotAdjustmentConfig.slot(0).rotationX);

        EditBox height = (EditBox) next(labelled("H"));
        click(height);
        retype(height, "1.25");
        tap(InputConstants.KEY_RETURN);
        assertEquals(1.25D, HatSlotAdjustmentConfig.slot(0).height);

        // Escape throws away the uncommitted 0.5: the box shows the committed 1.25 again, the
        // config keeps it, and the screen stays open because Escape only left the box.
        click(height);
        retype(height, "0.5");
        tap(InputConstants.KEY_ESCAPE);
        assertEquals(1.25D, HatSlotAdjustmentConfig.slot(0).height);
        assertEquals("1.25", height.getValue());
        assertInstanceOf(HatSlotAdjustmentScreen.class, mc().screen);

        // The particle toggle is found by tooltip because its label switches between On and Off.
        click(tooltipped("Turn particles on or off for hat slot 1"));
        assertFalse(HatSlotAdjustmentConfig.slot(0).particlesEnabled);
        assertEquals("Particles: Off", labelled("Particles: Off").getMessage().getString());

        // Selecting slot 2 points the sliders and reset button at it; slot 0's L/R staying at 0
        // shows the edit did not spill over.
        click(tooltipped("Edit hat slot 2: Empty"));
        click(labelled("L/R"), 0.01D, 0.5D);
        assertEquals(-2.0D, HatSlotAdjustmentConfig.slot(1).translateLeftRight);
        assertEquals(0.0D, HatSlotAdjustmentConfig.slot(0).translateLeftRight);
        // The per-slot reset clears only slot 2, so slot 0's height from earlier survives.
        click(tooltipped("Reset every setting of hat slot 2"));
        assertEquals(0.0D, HatSlotAdjustmentConfig.slot(1).translateLeftRight);
        assertEquals(1.25D, HatSlotAdjustmentConfig.slot(0).height);

        // Closing both saves the config and sends the values; the tick delivers them to the
        // server, which stores them and passes them to the watcher.
        press(OPEN_KEY);
        release(OPEN_KEY);
        assertNull(mc().screen);
        server.tick();
        assertEquals(1.25D, HatSlotAdjustmentServerStore.adjustmentsFor(me).get(0, HatSlotAdjustmentSet.FIELD_HEIGHT));
        assertTrue(watcher.connection.receivedPayloads().stream().anyMatch(p -> p instanceof HatSlotAdjustmentSyncPayload sync
                && sync.playerId().equals(me.getUUID()) && sync.adjustments().get(0, HatSlotAdjustmentSet.FIELD_HEIGHT) == 1.25D));
        // Zeroing the height in memory before load() proves the 1.25 comes back from the saved
        // config rather than from memory.
        HatSlotAdjustmentConfig.slot(0).height = 0.0D;
        HatSlotAdjustmentConfig.load();
        assertEquals(1.25D, HatSlotAdjustmentConfig.slot(0).height);

        mc().setScreen(new HatSlotAdjustmentScreen(null));
        // Reset all clears every slot's values but not the particle toggles, so slot 0's particles
        // stay off from the earlier click.
        click(tooltipped("Reset every setting of all three hat slots"));
        assertEquals(0.0D, HatSlotAdjustmentConfig.slot(0).height);
        assertFalse(HatSlotAdjustmentConfig.slot(0).particlesEnabled, "reset all keeps the particle toggles");
    }

    /** Copy puts the selected slot on the clipboard; Paste applies good text and refuses bad text. */
    @Test
    void copyAndPasteThroughTheClipboard() {
        // The values are set on the config after the screen opens; Copy reads the selected slot,
        // slot 0, when clicked.
        mc().setScreen(new HatSlotAdjustmentScreen(null));
        HatSlotAdjustmentConfig.slot(0).rotationY = 45.0D;
        HatSlotAdjustmentConfig.slot(0).opacity = 60.0D;
        HatSlotAdjustmentConfig.slot(0).particlesEnabled = false;
        click(tooltipped("Copy this slot's settings to the clipboard"));
        String copied = mc().keyboardHandler.getClipboard();
        assertTrue(copied.startsWith(HatAdjustmentClipboardCodec.HEADER));
        assertEquals("Hat slot settings copied to clipboard.", mc().gui.getOverlayMessage().getString());

        // Paste writes into whichever slot is selected, here slot 3 at index 2, carrying rotation,
        // opacity and the particle flag.
        click(tooltipped("Edit hat slot 3: Empty"));
        click(tooltipped("Paste settings from the clipboard into this slot"));
        assertEquals(45.0D, HatSlotAdjustmentConfig.slot(2).rotationY);
        assertEquals(60.0D, HatSlotAdjustmentConfig.slot(2).opacity);
        assertFalse(HatSlotAdjustmentConfig.slot(2).particlesEnabled);

        // The older format, with old-Mac line ends.
        String legacy = copied.replace("Tweaks v2", "Tweaks v1")
                .replace("rotationY=45\n", "rotationY=-30\n").replaceAll("scale=[^\n]*\n", "").replace("\n", "\r");
        // The v1 text has no scale line at all and rotationY changed to -30; the check on -30
        // proves the paste was applied, not merely accepted.
        mc().keyboardHandler.setClipboard(legacy);
        click(tooltipped("Paste settings from the clipboard into this slot"));
        assertEquals(-30.0D, HatSlotAdjustmentConfig.slot(2).rotationY);

        // Text without the header is refused: slot 3 keeps -30 and the overlay reports the
        // rejection.
        mc().keyboardHandler.setClipboard("not hat settings");
        click(tooltipped("Paste settings from the clipboard into this slot"));
        assertEquals(-30.0D, HatSlotAdjustmentConfig.slot(2).rotationY);
        assertTrue(mc().gui.getOverlayMessage().getString().startsWith("Paste rejected: "));
    }

    /** Preview modes, zoom buttons/scroll, companion buttons and the layout at several window sizes. */
    @Test
    void previewZoomCompanionAndLayouts() {
        // A top hat goes into the local player's first hat slot, and two ticks let the client see
        // it before the preview renders.
        lanviza.GameWorld.hats(me).setItem(0, new ItemStack(ModRegistry.TOPHAT));
        server.runTicks(2);
        HatSlotAdjustmentScreen screen = new HatSlotAdjustmentScreen(null);
        mc().setScreen(screen);
        // Body and hat are told apart by the texture paths of their vertex batches; a positive
        // width for each shows both were drawn.
        float[] body = extent("entity/player");
        float[] hat = extent("atlas");
        assertTrue(body[1] - body[0] > 0 && hat[1] - hat[0] > 0, "the preview draws me and my hat");
        AbstractWidget minus = labelled("-");
        // A point left of and below the zoom minus button lies over the preview, where the drag is
        // made.
        double previewX = minus.getX() - 30;
        double previewY = minus.getY() + 80;
        screen.mouseClicked(previewX, previewY, 0);
        // A 120-pixel sideways drag in manual rotate turns the model; seen side-on, the body's
        // width-to-height ratio drops below 80% of the front view's.
        screen.mouseDragged(previewX + 120, previewY, 0, 120.0D, 0.0D);
        screen.mouseReleased(previewX + 120, previewY, 0);
        float[] turned = extent("entity/player");
        assertTrue((turned[1] - turned[0]) / (turned[3] - turned[2]) < 0.8F * (body[1] - body[0]) / (body[3] - body[2]),
                "a manual drag turns the model to its side");
        EditBox height = (EditBox) next(labelled("H"));
        click(height);
        retype(height, "1");
        tap(InputConstants.KEY_RETURN);
        // The hat's top is compared with the body's top so a moving body cannot fake a lift;
        // screen y grows downward, so a smaller gap means the hat rose.
        float[] raised = extent("atlas");
        float[] bodyNow = extent("entity/player");
        assertTrue(raised[2] - bodyNow[2] < hat[2] - body[2], "the edited height lifts the hat in the preview");
        lanviza.GameWorld.hats(me).setItem(0, ItemStack.EMPTY);
        // The mode button is labelled with the current mode and cycles on each click: manual
        // rotate, then auto rotate, then mouse look.
        click(labelled("Manual Rotate"));
        assertEquals("AUTO_ROTATE", HatSlotAdjustmentConfig.previewMode());
        // The speed slider's label carries its value, so it is found by prefix; near its right end
        // it sets a five-second period.
        AbstractWidget speed = find(w -> w.getMessage().getString().startsWith("Auto Rotate Speed"));
        click(speed, 0.99D, 0.5D);
        assertEquals(5.0D, HatSlotAdjustmentConfig.autoRotatePeriodSeconds());
        click(labelled("Auto Rotate"));
        assertEquals("MOUSE_LOOK", HatSlotAdjustmentConfig.previewMode());

        // Pressing + switches zoom to manual at 1.1; the two scroll-downs over the preview below
        // then step it to 0.9, so each step is 0.1.
        click(labelled("+"));
        assertEquals("MANUAL", HatSlotAdjustmentConfig.previewZoomMode());
        assertEquals(1.1D, HatSlotAdjustmentConfig.previewZoomFactor(), 1e-9);
        AbstractWidget plus = labelled("+");
        screen.mouseScrolled(plus.getX() - 40, plus.getY() + 40, 0.0D, -1.0D);
        screen.mouseScrolled(plus.getX() - 40, plus.getY() + 40, 0.0D, -1.0D);
        assertEquals(0.9D, HatSlotAdjustmentConfig.previewZoomFactor(), 1e-9);
        // The zoom mode button, now reading Manual Zoom, returns zoom to auto.
        click(labelled("Manual Zoom"));
        assertEquals("AUTO", HatSlotAdjustmentConfig.previewZoomMode());

        // A provider that records which page was asked for takes the place of the companion
        // screens; available() returning true lets the buttons act.
        List<String> opened = new java.util.ArrayList<>();
        CompanionNavigation.Provider provider = new CompanionNavigation.Provider() {
            public boolean available() { return true; }
            public void openCatalogue() { opened.add("catalogue"); }
            public void openPresets() { opened.add("presets"); }
        };
        // The screen is reopened after registering so its Catalogue and Presets buttons see the
        // provider.
        CompanionNavigation.register(provider);
        try {
            mc().setScreen(new HatSlotAdjustmentScreen(null));
            click(labelled("Catalogue"));
            click(labelled("Presets"));
            assertEquals(List.of("catalogue", "presets"), opened);
        } finally {
            // Runs in finally so a failed assertion does not leave the provider registered for
            // later tests.
            CompanionNavigation.clear(provider);
        }

        // At 3840x2160 every widget fits and is visible.
        GuiDriver.resize(3840, 2160, 0);
        assertTrue(GuiDriver.widgets().stream().allMatch(w -> w.visible));
        GuiDriver.resize(640, 360, 1);
        AbstractWidget done = find(w -> w.getMessage().getString().equals("Done"));
        assertFalse(done.visible, "small window: Done is below the fold");
        // Sixty scroll steps near the right edge, four fifths of the way down, move the layout to
        // the bottom so Done comes into view.
        for (int i = 0; i < 60; i++) {
            mc().screen.mouseScrolled(mc().getWindow().getGuiScaledWidth() - 20, mc().getWindow().getGuiScaledHeight() * 4 / 5, 0.0D, -1.0D);
        }
        assertTrue(find(w -> w.getMessage().getString().equals("Done")).visible, "scrolled to the bottom");
    }

    /** Renders the open screen; the x/y range of the preview geometry drawn with a texture containing the text. */
    private static float[] extent(String texture) {
        // Clears batches recorded by earlier renders so only this frame is measured.
        BufferUploader.reset();
        mc().screen.render(new GuiGraphics(mc(), MultiBufferSource.immediate(new ByteBufferBuilder(256))), 0, 0, 0.0F);
        // Bounds start inverted so the first vertex sets each one; with no matching batch, max
        // minus min stays negative, which the callers' positive-width checks catch.
        float[] range = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (BufferUploader.DrawnBatch batch : BufferUploader.drawn()) {
            if (batch.renderType().texture().map(location -> location.getPath().contains(texture)).orElse(false)) {
                for (BufferBuilder.Vertex vertex : batch.vertices()) {
                    range[0] = Math.min(range[0], vertex.x);
                    range[1] = Math.max(range[1], vertex.x);
                    range[2] = Math.min(range[2], vertex.y);
                    range[3] = Math.max(range[3], vertex.y);
                }
            }
        }
        return range;
    }

    /**
     * Shorthand for GuiDriver.find, used where a label is matched by prefix or exact text.
     */
    private static AbstractWidget find(java.util.function.Predicate<AbstractWidget> test) {
        return GuiDriver.find(test);
    }
}
