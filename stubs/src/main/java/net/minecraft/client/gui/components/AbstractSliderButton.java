// Stand-in for Minecraft's AbstractSliderButton, written from this project's callers (stub host).
// Holds a position 0..1; a click or drag sets it from the mouse x across the track (4 px inset at
// each end) and calls applyValue() when it changed, then updateMessage().
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Draws flat filled rectangles where the game's slider uses textures, and, unlike the game's
 * slider, it does not step with the arrow keys when focused or play the click sound when the mouse
 * is released.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        setValueFromMouse(mouseX);
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + 4)) / (width - 8));
    }

    private void setValue(double next) {
        double old = value;
        value = Math.max(0.0D, Math.min(1.0D, next));
        if (old != value) {
            applyValue();
        }
        updateMessage();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        graphics.fill(x, y, x + width, y + height, isHoveredOrFocused() ? 0xFFFFFFFF : 0xFF000000);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF3A3A3A);
        int handleX = x + (int) (value * (width - 8));
        graphics.fill(handleX, y, handleX + 8, y + height, 0xFF000000);
        graphics.fill(handleX + 1, y + 1, handleX + 7, y + height - 1, active ? 0xFFB8B8B8 : 0xFF707070);
        graphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
