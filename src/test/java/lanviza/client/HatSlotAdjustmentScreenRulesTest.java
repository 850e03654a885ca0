/*
 * Drives the hat slot adjustment screen through GuiDriver to pin down rules that are easy to
 * break: how typed numbers are filtered, parsed and rounded, which slot a focused box writes to,
 * how slider clicks map to values, how the open key behaves across press and release, and how
 * widget height follows the window. Each test starts from a new GameWorld, an 854x480 window with
 * third argument 0, all slots reset and a fresh screen open. Teardown closes the screen, restores
 * that window size and closes the world.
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
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mojang.blaze3d.platform.InputConstants;

import lanviza.GameWorld;

import net.minecraft.client.gui.components.EditBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Rules of the adjustment screen that can break: number boxes, slider mapping, the open key's edge, layout density. */
class HatSlotAdjustmentScreenRulesTest {
    /**
     * Built again for every test and closed in close(), so tick calls act only on that test's
     * world.
     */
    private GameWorld world;

    @BeforeEach
    void open() {
        world = new GameWorld();
        GuiDriver.resize(854, 480, 0);
        // Slot values are reached through static calls and outlast a single test, so every slot is
        // reset before the screen is built.
        for (int slot = 0; slot < HatSlotAdjustmentConfig.SLOT_COUNT; slot++) {
            HatSlotAdjustmentConfig.resetSlot(slot);
        }
        mc().setScreen(new HatSlotAdjustmentScreen(null));
    }

    @AfterEach
    void close() {
        mc().setScreen(null);
        // Puts the window back so the resizes in layoutDensityFollowsTheWindow do not carry into
        // other tests.
        GuiDriver.resize(854, 480, 0);
        world.close();
    }

    /**
     * Commits text in the number box after the widget with the given label and parses what the box
     * then shows, so a reverted entry returns the previous value rather than the typed one.
     */
    private static double enter(String label, String text) {
        return Double.parseDouble(enterText(label, text));
    }

    /**
     * Selects the box, replaces its text, presses Return to commit and returns the box text
     * unparsed, so formatting such as dropped trailing zeros can be checked.
     */
    private static String enterText(String label, String text) {
        EditBox box = (EditBox) next(labelled(label));
        click(box);
        retype(box, text);
        tap(InputConstants.KEY_RETURN);
        return box.getValue();
    }

    @Test
    void numberBoxesFilterParseAndQuantize() {
        assertEquals(12.34D, enter("X", "12.345"));                 // a third decimal cannot be typed
        assertEquals(12.34D, HatSlotAdjustmentConfig.slot(0).rotationX);
        assertEquals(12.34D, enter("X", "999"));                   // out of range: reverts
        assertEquals(12.34D, enter("X", "-"));                     // not a number: reverts
        // A leading minus with no integer digit is accepted and read as -0.5.
        assertEquals(-0.5D, enter("H", "-.5"));
        // A leading plus is accepted by the whole-number Hue box.
        assertEquals(7.0D, enter("Hue", "+7"));
        assertEquals(75.0D, enter("Hue", "7.5"));                   // no decimals allowed: "75" is typed
        assertEquals("1.5", enterText("H", "1.50"));               // shown without trailing zeros
    }

    @Test
    void aFocusedBoxStaysWithItsSlotWhenAnotherSlotIsChosen() {
        // Slot 0 starts at 10, and the screen is reopened so its X box shows that value.
        HatSlotAdjustmentConfig.slot(0).rotationX = 10.0D;
        mc().setScreen(new HatSlotAdjustmentScreen(null));
        EditBox box = (EditBox) next(labelled("X"));
        click(box);
        retype(box, "20");
        // Choosing slot 2 while the X box still holds uncommitted text commits the text to slot 0,
        // the slot the box was editing, and not to the newly chosen slot.
        click(GuiDriver.tooltipped("Edit hat slot 2: Empty"));
        assertEquals(20.0D, HatSlotAdjustmentConfig.slot(0).rotationX);
        assertEquals(0.0D, HatSlotAdjustmentConfig.slot(1).rotationX);
    }

    @Test
    void slidersMapAcrossTheTrackAndForwardBackIsInverted() {
        // A click 1% of the way along B/F stores 2.0, while the same click on L/R in the other
        // test stores -2.0, because this slider's direction is inverted.
        click(labelled("B/F"), 0.01D, 0.5D);
        assertEquals(2.0D, HatSlotAdjustmentConfig.slot(0).translateForwardBack);
        var scale = labelled("Scale");
        // Position 0.5 on 0.50..1.25 is 0.875, shown and stored at two decimals.
        click(scale, (4.0D + 0.5D * (scale.getWidth() - 8)) / scale.getWidth(), 0.5D);
        assertEquals(0.88D, HatSlotAdjustmentConfig.slot(0).scale);
        assertEquals("0.88", ((EditBox) next(scale)).getValue());
        // Rate's label carries its value, so it is found by prefix rather than by its full text.
        var rate = GuiDriver.find(w -> w.getMessage().getString().startsWith("Rate: "));
        // A click at 1% of the track sets the rate to 1%, and the label updates in place.
        click(rate, 0.01D, 0.5D);
        assertEquals("Rate: 1%", rate.getMessage().getString());
    }

    @Test
    void openKeyActsOncePerPressAndNotWhileTyping() {
        EditBox box = (EditBox) next(labelled("X"));
        click(box);
        // Key 59 typed while the X box has focus goes into the box as text.
        tap(59);
        assertInstanceOf(HatSlotAdjustmentScreen.class, mc().screen); // typing in a number box
        // After Return, key 59 is no longer taken by the box, so the press below closes the
        // screen.
        tap(InputConstants.KEY_RETURN);
        press(59);
        assertNull(mc().screen);
        world.tick(1);
        assertNull(mc().screen, "the press that closed the screen does not reopen it");
        // Releasing arms the key again; the tap that follows is a new press and reopens the screen
        // on the next tick.
        release(59);
        world.tick(1);
        tap(59);
        world.tick(1);
        assertInstanceOf(HatSlotAdjustmentScreen.class, mc().screen);
    }

    @Test
    void layoutDensityFollowsTheWindow() {
        // Width and third argument stay the same while the height drops from 1440 to 1080 and the
        // row height falls from 22 to 16, so density follows the window's height.
        GuiDriver.resize(1920, 1440, 3);
        assertEquals(22, labelled("X").getHeight());
        GuiDriver.resize(1920, 1080, 3);
        assertEquals(16, labelled("X").getHeight());
        GuiDriver.resize(854, 480, 0);
        assertEquals(12, labelled("X").getHeight());
    }
}
