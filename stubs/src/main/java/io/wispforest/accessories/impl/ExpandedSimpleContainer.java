// Stand-in for Accessories' ExpandedSimpleContainer, written from this project's callers (stub host).
package io.wispforest.accessories.impl;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A fixed-size list of stacks; a change notifies the listeners (open menus). */
public class ExpandedSimpleContainer implements net.minecraft.world.Container {
    private final ItemStack[] items;
    private final List<Runnable> listeners = new ArrayList<>();

    public ExpandedSimpleContainer(int size) {
        this.items = new ItemStack[size];
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) {
            if (!stack.isEmpty())
                return false;
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack current = getItem(slot);
        if (current.isEmpty() || amount <= 0)
            return ItemStack.EMPTY;
        ItemStack removed = current.copyWithCount(Math.min(amount, current.getCount()));
        current.shrink(removed.getCount());
        if (current.isEmpty())
            items[slot] = ItemStack.EMPTY;
        setChanged();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack current = getItem(slot);
        if (slot >= 0 && slot < items.length)
            items[slot] = ItemStack.EMPTY;
        return current;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= items.length)
            return;
        items[slot] = stack == null ? ItemStack.EMPTY : stack;
        setChanged();
    }

    @Override
    public void setChanged() {
        for (Runnable listener : List.copyOf(listeners))
            listener.run();
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        java.util.Arrays.fill(items, ItemStack.EMPTY);
        setChanged();
    }
}
