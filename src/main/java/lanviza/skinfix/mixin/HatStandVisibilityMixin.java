/*
 * Replaces two HatStandSupport behaviours so a stand with no hat can stay hidden and can still
 * toggle its body.
 */
package lanviza.skinfix.mixin;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import lanviza.HatStandSupport;

@Mixin(value = HatStandSupport.class, remap = false)
public abstract class HatStandVisibilityMixin {
	
	/**
	 * The visibility fallback is cancelled on entry, so its body never runs.
	 */
	@Inject(method = "enforceVisibilityFallback", at = @At("HEAD"), cancellable = true)
	private static void lanviza_skinfix$allowEmptyHiddenStand(HatDisplay unused, CallbackInfo ci) {
		ci.cancel();
	}

	/**
	 * This replaces toggleBody: it migrates any legacy hat first, flips the hidden flag and
	 * returns the new state. Setting the return value cancels the original method.
	 */
	@Inject(method = "toggleBody", at = @At("HEAD"), cancellable = true)
	private static void lanviza_skinfix$toggleEmptyStandBody(HatDisplay stand,
			CallbackInfoReturnable<Boolean> cir) {
		HatStandSupport.migrateLegacyHat(stand);
		boolean hidden = !HatStandSupport.isBodyHidden(stand);
		HatStandSupport.setBodyHidden(stand, hidden);
		cir.setReturnValue(hidden);
	}
}
