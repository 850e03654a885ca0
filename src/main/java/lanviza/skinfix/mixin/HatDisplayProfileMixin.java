/*
 * Gives each HatDisplay a skin profile field, exposed through SkinProfileAccess and saved or
 * loaded by SkinProfileStore together with the entity's data. Unlike the adjustment set, the
 * profile is stored and returned as the same instance without copying. A null value is kept as is,
 * meaning the stand has no profile.
 */
package lanviza.skinfix.mixin;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.component.ResolvableProfile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import lanviza.skinfix.SkinProfileAccess;
import lanviza.skinfix.SkinProfileStore;

@Mixin(value = HatDisplay.class, remap = false)
public abstract class HatDisplayProfileMixin implements SkinProfileAccess {
	
	@Unique
	private ResolvableProfile lanviza_skinfix$skinProfile;

	@Override
	public ResolvableProfile lanviza_skinfix$getSkinProfile() {
		return lanviza_skinfix$skinProfile;
	}

	@Override
	public void lanviza_skinfix$setSkinProfile(ResolvableProfile profile) {
		lanviza_skinfix$skinProfile = profile;
	}

	@Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
	private void lanviza_skinfix$saveSkinProfile(CompoundTag tag, CallbackInfo ci) {
		SkinProfileStore.save((HatDisplay) (Object) this, tag);
	}

	/**
	 * The profile is loaded at the end of the read, after the entity's own fields have been
	 * restored from the tag.
	 */
	@Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
	private void lanviza_skinfix$loadSkinProfile(CompoundTag tag, CallbackInfo ci) {
		SkinProfileStore.load((HatDisplay) (Object) this, tag);
	}
}
