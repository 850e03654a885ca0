// Stand-in for Minecraft's AbstractContainerMenu: an open menu's slots on one side, written from
// this project's callers (stub host). The host's MultiPlayerGameMode.handleInventoryButtonClick
// runs clickMenuButton on the server's menu.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        // Gives null for a menu without a type, such as InventoryMenu, where Minecraft throws.
        return this.menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = this.slots.size();
        this.slots.add(slot);
        return slot;
    }

    /** A button in the menu's screen; menus without buttons refuse. */
    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    public void slotsChanged(Container container) {
    }

    public void removed(Player player) {
    }
}
