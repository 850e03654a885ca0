/*
 * Drives the client's open screen the way a user does. Keys, releases and characters go through
 * the keyboard handler, and widgets are found among the screen's children by label, tooltip or
 * order. Clicks go to the screen at points computed from a widget's bounds. Each method reads the
 * Minecraft instance and its screen at call time, so it acts on whatever screen is open then;
 * widget lookups and clicks need one open.
 */
package lanviza.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

/** Drives the open screen the way a user does: keys through the keyboard handler, mouse at widget centres. */
public final class GuiDriver {
    private GuiDriver() {
    }

    public static Minecraft mc() {
        return Minecraft.getInstance();
    }

    public static void press(int keyCode) {
        // The handler gets window 0, this key code, scancode 0, the action and no modifier keys.
        mc().keyboardHandler.keyPress(0L, keyCode, 0, InputConstants.PRESS, 0);
    }

    public static void release(int keyCode) {
        mc().keyboardHandler.keyPress(0L, keyCode, 0, InputConstants.RELEASE, 0);
    }

    public static void tap(int keyCode) {
        press(keyCode);
        release(keyCode);
    }

    public static void type(String text) {
        // Each Unicode code point is sent as one character event, so characters outside the basic
        // plane are not split into surrogate halves.
        text.codePoints().forEach(c -> mc().keyboardHandler.charTyped(0L, c, 0));
    }

    /** Backspaces the focused box empty, then types the text. */
    public static void retype(EditBox box, String text) {
        // END puts the caret after the last character so each backspace removes one; for example,
        // a box holding "12.5" gets END, four backspaces, then the new text. The box must already
        // have focus, since the keys go through the keyboard handler.
        tap(InputConstants.KEY_END);
        for (int i = box.getValue().length(); i > 0; i--) {
            tap(InputConstants.KEY_BACKSPACE);
        }
        type(text);
    }

    public static List<AbstractWidget> widgets() {
        // Keeps only children that are AbstractWidget, in the screen's child order.
        return mc().screen.children().stream()
                .filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast).toList();
    }

    public static AbstractWidget find(Predicate<AbstractWidget> test) {
        // The first match in child order wins; no match fails the test with an AssertionError
        // naming the screen.
        return widgets().stream().filter(test).findFirst()
                .orElseThrow(() -> new AssertionError("no such widget on " + mc().screen));
    }

    public static AbstractWidget labelled(String message) {
        // Hidden widgets are skipped, and the message must equal the text exactly.
        return find(w -> w.visible && w.getMessage().getString().equals(message));
    }

    public static AbstractWidget tooltipped(String tooltip) {
        // Widgets without a tooltip are skipped.
        return find(w -> w.visible && w.getTooltip() != null && w.getTooltip().message().getString().equals(tooltip));
    }

    /** The widget added right after the given one (a slider's number box). */
    public static AbstractWidget next(AbstractWidget widget) {
        List<? extends GuiEventListener> children = mc().screen.children();
        // If the widget is not a child, indexOf gives -1 and the first child is returned. If it is
        // the last child, get throws. The cast fails if the next child is not a widget.
        return (AbstractWidget) children.get(children.indexOf(widget) + 1);
    }

    /** Left click (press and release) at a point of the widget, fx/fy in 0..1 of its size. */
    public static void click(AbstractWidget widget, double fx, double fy) {
        Screen screen = mc().screen;
        // For example, a widget at x 100 with width 40 and fx 0.5 is clicked at x 120.
        double x = widget.getX() + fx * widget.getWidth();
        double y = widget.getY() + fy * widget.getHeight();
        // Button 0 is the left button; press and release both go to the screen at the same point,
        // and the screen routes them to its children.
        screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
    }

    public static void click(AbstractWidget widget) {
        click(widget, 0.5D, 0.5D);
    }

    public static void resize(int width, int height, int guiScale) {
        // The scale is set before the resize, so resizeDisplay computes the scaled GUI size with
        // the new scale.
        mc().options.guiScale().set(guiScale);
        mc().getWindow().setWindowSize(width, height);
        mc().resizeDisplay();
    }
}
