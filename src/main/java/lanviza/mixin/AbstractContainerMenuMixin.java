/*
 * Intercepts menu button clicks before the base logic runs. For an Accessories menu targeting a
 * hat stand, the body-toggle id and an inclusive range of height ids are applied to the stand
 * through HatStandSupport, and the click is reported as handled. Setting a return value on the
 * cancellable callback skips the original clickMenuButton. Any other id, menu or target falls
 * through to the normal handling.
 */
package lanviza.mixin;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import io.wispforest.accessories.menu.variants.AccessoriesMenuBase;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import lanviza.HatStandSupport;

/**
 * Dispatches HatStand-specific menu buttons (body toggle / height offset)
 * clicked in an Accessories menu targeting a hat stand.
 */
@Mixin(AbstractContainerMenu.class)
public abstract class AbstractContainerMenuMixin {
	@Inject(method = "clickMenuButton", at = @At("HEAD"), cancellable = true)
	private void lanviza$handleHatStandButtons(Player player, int buttonId, CallbackInfoReturnable<Boolean> cir) {
		AbstractContainerMenu menu = (AbstractContainerMenu)(Object)this;
		if(menu instanceof AccessoriesMenuBase base && base.targetEntity() instanceof HatDisplay hatDisplay) {
			if(buttonId == HatStandSupport.TOGGLE_BODY_BUTTON_ID) {
				HatStandSupport.toggleBody(hatDisplay);
				cir.setReturnValue(true);
				return;
			}
			// The range is inclusive at both ends, and the height index is the offset from its
			// start, so HEIGHT_BUTTON_ID_START + 2 selects index 2.
			if(buttonId >= HatStandSupport.HEIGHT_BUTTON_ID_START && buttonId <= HatStandSupport.HEIGHT_BUTTON_ID_END) {
				HatStandSupport.setHeightOffsetIndex(hatDisplay, buttonId - HatStandSupport.HEIGHT_BUTTON_ID_START);
				// No return follows because this is the last check in the method.
				cir.setReturnValue(true);
			}
		}
	}
}
