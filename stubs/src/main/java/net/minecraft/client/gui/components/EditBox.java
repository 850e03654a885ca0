// Stand-in for Minecraft's EditBox, written from this project's callers (stub host).
// A one-line text field: typed characters are inserted at the cursor, the result is kept only if
// it fits the maximum length and passes the filter, and every accepted change calls the responder.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Unlike the game's edit box, it has no text selection, no clipboard or Ctrl shortcuts, no
 * editable switch and no blinking cursor, and the text never scrolls, so a value wider than the
 * box is drawn past its right edge.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private Predicate<String> filter = text -> true;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            onValueChange(value);
        }
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    /** Text the filter refuses is ignored; accepted text is cut to the maximum length. */
    public void setValue(String text) {
        if (!filter.test(text)) {
            return;
        }
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        onValueChange(value);
    }

    private void insertText(String text) {
        StringBuilder allowed = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (isAllowedChatCharacter(c)) {
                allowed.append(c);
            }
        }
        String inserted = allowed.toString();
        int room = maxLength - value.length();
        if (room <= 0 || inserted.isEmpty()) {
            return;
        }
        if (inserted.length() > room) {
            inserted = inserted.substring(0, room);
        }
        String next = value.substring(0, cursorPos) + inserted + value.substring(cursorPos);
        if (!filter.test(next)) {
            return;
        }
        value = next;
        cursorPos += inserted.length();
        onValueChange(value);
    }

    /** Deletes count characters after the cursor, or before it when count is negative. */
    private void deleteChars(int count) {
        int start = Math.max(0, Math.min(cursorPos, cursorPos + count));
        int end = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
        if (start == end) {
            return;
        }
        String next = value.substring(0, start) + value.substring(end);
        if (!filter.test(next)) {
            return;
        }
        value = next;
        cursorPos = start;
        onValueChange(value);
    }

    private void onValueChange(String text) {
        if (responder != null) {
            responder.accept(text);
        }
    }

    private static boolean isAllowedChatCharacter(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    private boolean canConsumeInput() {
        return visible && isFocused();
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        if (isAllowedChatCharacter(codePoint)) {
            insertText(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        switch (keyCode) {
            case InputConstants.KEY_BACKSPACE -> deleteChars(-1);
            case InputConstants.KEY_DELETE -> deleteChars(1);
            // These keys only move the cursor, while the game also extends a selection when Shift
            // is held and jumps whole words when Ctrl is held.
            case InputConstants.KEY_LEFT -> cursorPos = Math.max(0, cursorPos - 1);
            case InputConstants.KEY_RIGHT -> cursorPos = Math.min(value.length(), cursorPos + 1);
            case InputConstants.KEY_HOME -> cursorPos = 0;
            case InputConstants.KEY_END -> cursorPos = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A click puts the cursor before the character under the mouse. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        // The offset counts from the first character because this stub never scrolls, while the
        // game measures from its scrolled display position and keeps a selection when Shift is
        // held.
        int offset = (int) Math.floor(mouseX) - getX() - 4;
        int position = 0;
        while (position < value.length() && font.width(value.substring(0, position + 1)) <= offset) {
            position++;
        }
        cursorPos = position;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        graphics.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int textY = y + (height - 8) / 2;
        if (value.isEmpty() && !isFocused() && hint != null) {
            graphics.drawString(font, hint, x + 4, textY, 0xFF707070, false);
            return;
        }
        graphics.drawString(font, Component.literal(value), x + 4, textY, 0xFFE0E0E0, true);
        if (isFocused()) {
            int cursorX = x + 4 + font.width(value.substring(0, cursorPos));
            graphics.fill(cursorX, textY - 1, cursorX + 1, textY + 9, 0xFFD0D0D0);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
