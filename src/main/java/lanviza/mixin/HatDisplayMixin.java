/*
 * Gives hat stands a skin username stored in a field and normalized on every set. It also takes
 * over right-clicks made with an empty hand or a simple hat, and saves and loads the stand's extra
 * state with the entity's own data. On the server, a held simple hat is inserted if possible;
 * otherwise the menu opens. Name tags and any other held items fall through to the original
 * interactAt.
 */
package lanviza.mixin;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import lanviza.HatStandSkinUsernameAccess;
import lanviza.HatStandSupport;

@Mixin(HatDisplay.class)
public abstract class HatDisplayMixin implements HatStandSkinUsernameAccess {
	/**
	 * Starts empty. It is only replaced through the setter, which normalizes the value.
	 */
	@Unique
	private String lanviza$skinUsername = "";

	@Override
	public String lanviza$getSkinUsername() {
		return this.lanviza$skinUsername;
	}

	@Override
	public void lanviza$setSkinUsername(String skinUsername) {
		this.lanviza$skinUsername = HatStandSupport.normalizeSkinUsername(skinUsername);
	}

	@Inject(method = "interactAt", at = @At("HEAD"), cancellable = true)
	private void lanviza$interact(Player player, Vec3 pos, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
		ItemStack held = player.getItemInHand(hand);
		// Returning without a value leaves name-tag use to the original interaction.
		if(held.is(Items.NAME_TAG))
			return;

		HatDisplay hatStand = (HatDisplay)(Object)this;

		// Spectators get SUCCESS without any change to the stand.
		if(player.isSpectator()) {
			cir.setReturnValue(InteractionResult.SUCCESS);
			return;
		}
		else if(held.isEmpty() || HatStandSupport.isSimpleHat(held)) {
			// The client only reports CONSUME; inserting and opening the menu happen on the
			// server.
			if(player.level().isClientSide) {
				cir.setReturnValue(InteractionResult.CONSUME);
				return;
			}
			else if(!hatStand.level().mayInteract(player, hatStand.blockPosition())) {
				cir.setReturnValue(InteractionResult.PASS);
				return;
			}
			else if(HatStandSupport.isSimpleHat(held) && HatStandSupport.insertFromHand(hatStand, player, hand)) {
				cir.setReturnValue(InteractionResult.SUCCESS);
				return;
			}

			HatStandSupport.openMenu(player, hatStand);
			cir.setReturnValue(InteractionResult.SUCCESS);
			return;
		}
	}

	/**
	 * TAIL so the stand's state is written after the base save data into the same tag.
	 */
	@Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
	private void lanviza$saveStandState(CompoundTag tag, CallbackInfo ci) {
		HatStandSupport.saveStandState((HatDisplay)(Object)this, tag);
	}

	@Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
	private void lanviza$loadStandState(CompoundTag tag, CallbackInfo ci) {
		// TAIL, so the base data has been read before the stand's state is restored from the same
		// tag.
		HatStandSupport.loadStandState((HatDisplay)(Object)this, tag);
	}
}
