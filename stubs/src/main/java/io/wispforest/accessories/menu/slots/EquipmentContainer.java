// Stand-in for the armour part of Accessories' menu, written from this project's callers (stub host).
package io.wispforest.accessories.menu.slots;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The target's four armour pieces (head, chest, legs, feet) seen as a container. */
public final class EquipmentContainer implements Container {
    private static final EquipmentSlot[] ORDER = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    private final LivingEntity target;

    public EquipmentContainer(LivingEntity target) {
        this.target = target;
    }

    @Override
    public int getContainerSize() {
        return ORDER.length;
    }

    @Override
    public boolean isEmpty() {
        for (EquipmentSlot slot : ORDER) {
            if (!target.getItemBySlot(slot).isEmpty())
                return false;
        }
        return true;
    }

    @Override
    public ItemStack getItem(int index) {
        return target.getItemBySlot(ORDER[index]);
    }

    @Override
    public ItemStack removeItem(int index, int amount) {
        ItemStack current = getItem(index);
        if (current.isEmpty() || amount <= 0)
            return ItemStack.EMPTY;
        ItemStack removed = current.copyWithCount(Math.min(amount, current.getCount()));
        current.shrink(removed.getCount());
        if (current.isEmpty())
            target.setItemSlot(ORDER[index], ItemStack.EMPTY);
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int index) {
        ItemStack current = getItem(index);
        target.setItemSlot(ORDER[index], ItemStack.EMPTY);
        return current;
    }

    @Override
    public void setItem(int index, ItemStack stack) {
        target.setItemSlot(ORDER[index], stack);
    }

    /** The target holds the pieces itself; nothing else to notify. */
    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return target.isAlive();
    }

    @Override
    public void clearContent() {
        for (EquipmentSlot slot : ORDER)
            target.setItemSlot(slot, ItemStack.EMPTY);
    }
}
