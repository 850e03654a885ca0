/*
 * Runs HatStandSupport's visibility fallback on the target hat stand each time an Accessories menu
 * reports a slot change. This keeps the check in step with every edit made through the menu.
 */
package lanviza.mixin;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import io.wispforest.accessories.menu.variants.AccessoriesMenuBase;

import net.minecraft.world.Container;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import lanviza.HatStandSupport;

@Mixin(AccessoriesMenuBase.class)
public abstract class AccessoriesMenuBaseMixin {
	/**
	 * TAIL, so the fallback sees the slots as the base method left them.
	 */
	@Inject(method = "slotsChanged", at = @At("TAIL"))
	private void lanviza$forceVisibleWhenEmpty(Container container, CallbackInfo ci) {
		AccessoriesMenuBase menu = (AccessoriesMenuBase)(Object)this;
		if(menu.targetEntity() instanceof HatDisplay hatDisplay)
			HatStandSupport.enforceVisibilityFallback(hatDisplay);
	}
}
