// Stand-in for Accessories' AccessoriesMenu, written from this project's callers (stub host).
package io.wispforest.accessories.menu.variants;

import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.menu.slots.AccessorySlot;
import io.wispforest.accessories.menu.slots.ArmorSlot;
import io.wispforest.accessories.menu.slots.EquipmentContainer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Slots in this order: the target's four armour pieces, each accessory container of the target
 * (one column per slot type), then the opener's 27 inventory and 9 hotbar slots.
 */
public class AccessoriesMenu extends AccessoriesMenuBase {
    public static final MenuType<AccessoriesMenu> TYPE = new MenuType<>();

    public AccessoriesMenu(int containerId, Inventory inventory, LivingEntity target) {
        super(TYPE, containerId, inventory, target);
        EquipmentContainer armor = new EquipmentContainer(target);
        for (int i = 0; i < 4; i++)
            this.addSlot(new ArmorSlot(armor, i, 8, 8 + i * 18));

        AccessoriesCapability capability = AccessoriesCapability.get(target);
        if (capability != null) {
            int column = 0;
            for (AccessoriesContainer container : capability.getContainers().values()) {
                watch(container.getAccessories());
                for (int i = 0; i < container.getSize(); i++)
                    this.addSlot(new AccessorySlot(target, container, i, 80 + column * 18, 8 + i * 18));
                column++;
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++)
                this.addSlot(new Slot(inventory, 9 + row * 9 + col, 8 + col * 18, 84 + row * 18));
        }
        for (int col = 0; col < 9; col++)
            this.addSlot(new Slot(inventory, col, 8 + col * 18, 142));
    }

    /** Shift-click moves nothing in the stand-in. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
