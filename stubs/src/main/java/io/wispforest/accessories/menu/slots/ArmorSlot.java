// Stand-in for Accessories' armour slot, written from this project's callers (stub host).
package io.wispforest.accessories.menu.slots;

import io.wispforest.accessories.mixin.SlotAccessor;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;

public final class ArmorSlot extends Slot implements SlotAccessor {
    public ArmorSlot(Container container, int index, int x, int y) {
        super(container, index, x, y);
    }

    @Override
    public void accessories$setY(int y) {
        this.y = y;
    }
}
