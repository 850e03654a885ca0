// Stand-in for Accessories' AccessoriesScreen, written from this project's callers (stub host).
package io.wispforest.accessories.client.gui;

import io.wispforest.accessories.menu.variants.AccessoriesMenu;
import io.wispforest.accessories.menu.slots.AccessorySlot;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** The accessories menu's screen: one panel with the slots, and a toggle for outlining empty accessory slots. */
public class AccessoriesScreen extends net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<io.wispforest.accessories.menu.variants.AccessoriesMenu> {
    private static final int PANEL_COLOR = 0xFFC6C6C6;
    private static final int SLOT_COLOR = 0xFF8B8B8B;
    private static final int EMPTY_ACCESSORY_COLOR = 0xFF6B6BA0;

    private Button unusedSlotsToggleButton;
    private boolean showUnusedSlots = true;

    public AccessoriesScreen(AccessoriesMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    public int leftPos() {
        return this.leftPos;
    }

    public int topPos() {
        return this.topPos;
    }

    public int getPanelWidth() {
        return this.imageWidth;
    }

    public int getPanelHeight() {
        return this.imageHeight;
    }

    public int getStartingPanelX() {
        return this.leftPos;
    }

    @Override
    protected void init() {
        super.init();
        this.unusedSlotsToggleButton = Button.builder(Component.literal("Unused"), button -> this.showUnusedSlots = !this.showUnusedSlots)
                .bounds(this.leftPos + this.imageWidth - 40, this.topPos - 16, 40, 14)
                .build();
        this.addRenderableWidget(this.unusedSlotsToggleButton);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight, PANEL_COLOR);
        for (Slot slot : this.menu.slots) {
            int x = this.leftPos + slot.x;
            int y = this.topPos + slot.y;
            boolean outlined = this.showUnusedSlots && slot instanceof AccessorySlot && !slot.hasItem();
            graphics.fill(x - 1, y - 1, x + 17, y + 17, outlined ? EMPTY_ACCESSORY_COLOR : SLOT_COLOR);
        }
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return super.mouseReleased(mouseX, mouseY, button);
    }
}
