/*
 * Opens a hat stand's accessories screen in a new GameWorld and works its extra controls: Hide
 * toggling the stand's body, the vertical height slider, the skin name box, Wear Hat 2, and Edit
 * Hats with Done returning to the same screen. It then opens the player's own accessories screen
 * and checks none of the stand controls appear there. After each action the world ticks so the
 * server applies the change, and the screen is rendered so labels are current before they are
 * read.
 */
package lanviza.client;

import static lanviza.client.GuiDriver.click;
import static lanviza.client.GuiDriver.labelled;
import static lanviza.client.GuiDriver.mc;
import static lanviza.client.GuiDriver.tap;
import static lanviza.client.GuiDriver.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import io.wispforest.accessories.Accessories;
import io.wispforest.accessories.client.gui.AccessoriesScreen;
import io.wispforest.accessories.menu.AccessoriesMenuVariant;

import java.util.List;

import lanviza.GameWorld;
import lanviza.HatStandSupport;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.MultiBufferSource;

import org.junit.jupiter.api.Test;

/** A stand's accessories screen and its controls, used with the mouse and keys. */
class HatStandScreenTest {
    /**
     * Every label here shows on a stand screen and none on the player's own screen; Hide reads
     * Show once pressed, so the visibility check runs before that click.
     */
    private static final List<String> STAND_CONTROLS = List.of("Hide", "Edit Hats", "Wear Hat 1", "Wear Hat 2", "Wear Hat 3", "Wear All Hats");

    @Test
    void standScreenShowsItsControlsAndTheyAct() {
        try (GameWorld world = new GameWorld()) {
            GuiDriver.resize(854, 480, 0);
            HatDisplay stand = world.spawnStand();
            world.openMenu(stand);
            AccessoriesScreen screen = assertInstanceOf(AccessoriesScreen.class, mc().screen);
            GuiGraphics graphics = render(screen);
            STAND_CONTROLS.forEach(label -> assertTrue(labelled(label).visible, label));
            // The Unused widget exists on the stand screen but is hidden; on the player's own
            // screen it shows.
            assertFalse(GuiDriver.find(w -> w.getMessage().getString().equals("Unused")).visible);
            assertTrue(graphics.drawnStrings().contains("+0.00"), "height slider label");

            click(labelled("Hide"));
            world.tick(2);
            // Rendering after the tick refreshes the button, which now reads Show.
            render(screen);
            assertTrue(HatStandSupport.isBodyHidden(stand));
            assertEquals("Show", labelled("Show").getMessage().getString());

            AbstractWidget slider = GuiDriver.find(w -> w.getTooltip() != null
                    && w.getTooltip().message().getString().startsWith("Height of the hats"));
            // The slider is dragged down its middle, from 4 pixels below its top to 4 above its
            // bottom, moving it to index 0, which renders as -0.50.
            double x = slider.getX() + slider.getWidth() / 2.0D;
            screen.mouseClicked(x, slider.getY() + 4, 0);
            screen.mouseDragged(x, slider.getY() + slider.getHeight() - 4, 0, 0.0D, 40.0D);
            screen.mouseReleased(x, slider.getY() + slider.getHeight() - 4, 0);
            world.tick(2);
            assertEquals(0, HatStandSupport.heightOffsetIndex(stand));
            render(screen);
            assertEquals("-0.50", slider.getMessage().getString());

            // find returns the first EditBox it meets, here the skin name box.
            EditBox name = (EditBox) GuiDriver.find(w -> w instanceof EditBox);
            click(name);
            // The hyphen typed here does not reach the stand's skin name, while letters, digits
            // and the underscore do.
            type("Ste-ve_1");
            GuiDriver.press(69); // E, the inventory key: it types into the box instead of closing the screen
            type("e");
            GuiDriver.release(69);
            world.tick(2);
            assertSame(screen, mc().screen);
            assertEquals("Steve_1e", HatStandSupport.skinUsername(stand));
            tap(InputConstants.KEY_ESCAPE); // drops the box's focus, the screen stays
            assertSame(screen, mc().screen);
            assertFalse(name.isFocused());

            // With the stand's slot 2 empty, Wear Hat 2 still fills clipboard slot index 1 and
            // reports the empty slot on the action bar.
            click(labelled("Wear Hat 2"));
            world.tick(2);
            assertTrue(HatTransformClipboard.containsSlot(1));
            assertEquals("The stand's slot 2 is empty.", world.actionBar());

            // Edit Hats opens the adjustment screen for the stand, which adds an All Hats button;
            // Done returns to the very same stand screen object.
            click(labelled("Edit Hats"));
            assertInstanceOf(HatSlotAdjustmentScreen.class, mc().screen);
            assertTrue(labelled("All Hats").visible, "the stand editor offers Mimic");
            click(labelled("Done"));
            assertSame(screen, mc().screen);
            assertTrue(labelled("Edit Hats").visible);

            // Closing the stand menu and opening the player's own accessories menu shows the
            // controls belong to stand screens only.
            mc().player.closeContainer();
            world.tick(2);
            Accessories.openAccessoriesMenu(world.player, AccessoriesMenuVariant.values()[0], world.player);
            world.tick(2);
            assertInstanceOf(AccessoriesScreen.class, mc().screen);
            render((AccessoriesScreen) mc().screen);
            assertTrue(GuiDriver.widgets().stream().noneMatch(w -> STAND_CONTROLS.contains(w.getMessage().getString())));
            assertTrue(labelled("Unused").visible);
        }
    }

    /**
     * Renders once into a fresh buffer and returns the graphics so drawn text can be checked.
     */
    static GuiGraphics render(net.minecraft.client.gui.screens.Screen screen) {
        GuiGraphics graphics = new GuiGraphics(mc(), MultiBufferSource.immediate(new ByteBufferBuilder(256)));
        screen.render(graphics, 0, 0, 0.0F);
        return graphics;
    }
}
