/*
 * Mixin into AccessoriesAPI that runs at the head of the static getPredicateResults. For a
 * non-empty HatItem stack checked against a slot type named "hat", it cancels the method and
 * returns false, so no other predicate is consulted in that case.
 */
package lanviza.mixin;

import fonnymunkey.simplehats.common.item.HatItem;

import io.wispforest.accessories.api.AccessoriesAPI;
import io.wispforest.accessories.api.slot.SlotType;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AccessoriesAPI.class)
public abstract class AccessoriesApiMixin {
	// Keeps Simple Hats items out of the generic Accessories "hat" slot.
	@Inject(method = "getPredicateResults", at = @At("HEAD"), cancellable = true, remap = false)
	private static void lanviza$excludeSimpleHatsFromGenericHat(
		Set<ResourceLocation> predicates,
		Level world,
		SlotType slotType,
		int slot,
		ItemStack stack,
		CallbackInfoReturnable<Boolean> cir
	) {
		// The null and empty checks let every other case fall through to the original method. For
		// example, a HatItem checked against a slot named "face" is evaluated normally, while the
		// same item against "hat" is rejected.
		if (slotType != null
			&& "hat".equals(slotType.name())
			&& stack != null
			&& !stack.isEmpty()
			&& stack.getItem() instanceof HatItem) {
			cir.setReturnValue(false);
		}
	}
}
