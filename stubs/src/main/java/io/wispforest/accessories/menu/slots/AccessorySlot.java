// Stand-in for Accessories' accessory slot, written from this project's callers (stub host).
package io.wispforest.accessories.menu.slots;

import io.wispforest.accessories.api.AccessoriesAPI;
import io.wispforest.accessories.api.AccessoriesContainer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** One slot of a target's accessory container; a stack goes in only when the slot type's rules admit it. */
public final class AccessorySlot extends Slot {
    private final LivingEntity target;
    private final AccessoriesContainer accessoriesContainer;

    public AccessorySlot(LivingEntity target, AccessoriesContainer accessoriesContainer, int index, int x, int y) {
        super(accessoriesContainer.getAccessories(), index, x, y);
        this.target = target;
        this.accessoriesContainer = accessoriesContainer;
    }

    public AccessoriesContainer accessoriesContainer() {
        return accessoriesContainer;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return AccessoriesAPI.canInsertIntoSlot(target, accessoriesContainer.slotType(), getContainerSlot(), stack);
    }
}
