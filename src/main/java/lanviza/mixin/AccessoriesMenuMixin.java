/*
 * Once an Accessories menu for a hat stand is built, its first slots, up to four, are moved to a
 * far negative y. This takes them out of the visible layout without removing them from the slot
 * list, so slot indices stay the same. Menus for other targets are left unchanged.
 */
package lanviza.mixin;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import io.wispforest.accessories.menu.variants.AccessoriesMenu;
import io.wispforest.accessories.menu.variants.AccessoriesMenuBase;
import io.wispforest.accessories.mixin.SlotAccessor;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AccessoriesMenu.class)
public abstract class AccessoriesMenuMixin extends AccessoriesMenuBase {
	/**
	 * A y far outside any screen area, used to move slots out of view.
	 */
	@Unique
	private static final int lanviza$HIDDEN_SLOT_Y = -3000;

	/**
	 * Present only so the class compiles against the superclass constructor.
	 */
	protected AccessoriesMenuMixin(MenuType<? extends AccessoriesMenuBase> menuType, int containerId, Inventory inventory, LivingEntity target) {
		super(menuType, containerId, inventory, target);
	}

	/**
	 * TAIL, so the slot list is fully populated before it is changed.
	 */
	@Inject(method = "<init>", at = @At("TAIL"))
	private void lanviza$hideHatStandArmorSlots(int containerId, Inventory inventory, LivingEntity target, CallbackInfo ci) {
		if(!(this.targetEntity() instanceof HatDisplay))
			return;

		// Math.min guards short slot lists: a menu with two slots moves only indices 0 and 1.
		int armorSlotCount = Math.min(4, this.slots.size());
		for(int slotIndex = 0; slotIndex < armorSlotCount; slotIndex++) {
			Slot slot = this.slots.get(slotIndex);
			((SlotAccessor)slot).accessories$setY(lanviza$HIDDEN_SLOT_Y);
		}
	}
}
