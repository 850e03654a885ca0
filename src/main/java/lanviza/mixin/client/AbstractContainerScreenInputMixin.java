/*
 * Takes key presses on container screens that expose a skin name box whenever that box has focus.
 * The screen's own key handling is skipped. Escape only clears focus, and every other key goes to
 * the box.
 */
package lanviza.mixin.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import lanviza.HatStandSkinNameBoxAccess;

@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenInputMixin {
	@Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
	private void lanviza$captureSkinNameKey(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
		if(!(this instanceof HatStandSkinNameBoxAccess accessor))
			return;

		EditBox skinNameBox = accessor.lanviza$skinNameBox();
		// A missing or unfocused box leaves key handling to the screen.
		if(skinNameBox == null || !skinNameBox.isFocused())
			return;

		// Escape is consumed after clearing focus, so a later Escape reaches the screen's normal
		// handling.
		if(keyCode == InputConstants.KEY_ESCAPE) {
			((AbstractContainerEventHandler)(Object)this).setFocused((GuiEventListener)null);
			cir.setReturnValue(true);
			return;
		}

		// The box's result is ignored and the key is always reported handled, so even keys the box
		// does not use never reach the screen.
		skinNameBox.keyPressed(keyCode, scanCode, modifiers);
		cir.setReturnValue(true);
	}
}
