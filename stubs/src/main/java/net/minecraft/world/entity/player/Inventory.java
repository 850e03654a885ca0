// Stand-in for Minecraft's player Inventory: 36 main slots (0-8 the hotbar), 4 armour, 1 offhand,
// written from this project's callers (stub host).
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory implements net.minecraft.world.Container {
    public static final int INVENTORY_SIZE = 36;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(this.items, this.armor, this.offhand);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        // No hotbar check here, unlike Minecraft, which gives the empty stack when the selected
        // index is outside 0-8.
        return this.items.get(this.selected);
    }

    @Override
    public int getContainerSize() {
        return this.items.size() + this.armor.size() + this.offhand.size();
    }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> compartment : this.compartments)
            for (ItemStack stack : compartment)
                if (!stack.isEmpty())
                    return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> compartment : this.compartments) {
            if (slot < compartment.size())
                return slot < 0 ? ItemStack.EMPTY : compartment.get(slot);
            slot -= compartment.size();
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> compartment : this.compartments) {
            if (slot < compartment.size()) {
                if (slot >= 0)
                    compartment.set(slot, stack == null ? ItemStack.EMPTY : stack);
                return;
            }
            slot -= compartment.size();
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack current = this.getItem(slot);
        if (current.isEmpty() || amount <= 0)
            return ItemStack.EMPTY;
        ItemStack removed = current.copyWithCount(Math.min(amount, current.getCount()));
        current.shrink(removed.getCount());
        if (current.isEmpty())
            this.setItem(slot, ItemStack.EMPTY);
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack current = this.getItem(slot);
        this.setItem(slot, ItemStack.EMPTY);
        return current;
    }

    /**
     * Puts the stack into the main slots: first onto equal stacks with room, then into empty slots.
     * The stack shrinks by what was taken; true when all of it went in.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty())
            return false;
        // Scans the main slots from 0 only, unlike Minecraft, which first tops up the selected
        // slot and the offhand.
        for (int slot = 0; slot < this.items.size() && !stack.isEmpty(); slot++) {
            ItemStack current = this.items.get(slot);
            if (!current.isEmpty() && ItemStack.isSameItemSameComponents(current, stack)) {
                int moved = Math.min(stack.getCount(), current.getMaxStackSize() - current.getCount());
                if (moved > 0) {
                    current.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int slot = 0; slot < this.items.size() && !stack.isEmpty(); slot++) {
            if (this.items.get(slot).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                this.items.set(slot, stack.copyWithCount(moved));
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }

    /**
     * Does nothing here, unlike Minecraft, whose inventory counts each change.
     */
    @Override
    public void setChanged() {
    }

    /**
     * Ignores the argument, unlike Minecraft, which also requires the asking player to be within 8
     * blocks.
     */
    @Override
    public boolean stillValid(Player player) {
        return !this.player.isRemoved();
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> compartment : this.compartments)
            compartment.clear();
    }
}
