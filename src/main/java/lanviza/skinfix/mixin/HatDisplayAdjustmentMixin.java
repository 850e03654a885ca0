/*
 * Adds a per-stand set of hat slot adjustments to HatDisplay entities and persists it with the
 * entity's save data. The getter and setter both copy, so no caller shares the stored set, and the
 * setter clamps every value. Saving and loading are delegated to HatStandAdjustmentStorage after
 * the entity's own data is handled.
 */
package lanviza.skinfix.mixin;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import lanviza.HatSlotAdjustmentSet;
import lanviza.HatStandAdjustmentAccess;
import lanviza.HatStandAdjustmentStorage;

@Mixin(HatDisplay.class)
public abstract class HatDisplayAdjustmentMixin implements HatStandAdjustmentAccess {
	
	@Unique
	private HatSlotAdjustmentSet lanviza$hatSlotAdjustments = new HatSlotAdjustmentSet();

	@Override
	public HatSlotAdjustmentSet lanviza$getHatSlotAdjustments() {
		// Callers get a copy, so their edits only reach the stand when they are passed back
		// through the setter.
		return lanviza$hatSlotAdjustments.copy();
	}

	@Override
	public void lanviza$setHatSlotAdjustments(HatSlotAdjustmentSet adjustments) {
		// Null resets the stand to a fresh, empty set instead of storing null.
		lanviza$hatSlotAdjustments = adjustments == null ? new HatSlotAdjustmentSet() : adjustments.copy();
		lanviza$hatSlotAdjustments.clampAll();
	}

	/**
	 * The injection runs at TAIL, after HatDisplay has written its own fields into the tag.
	 */
	@Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
	private void lanviza$saveHatSlotAdjustments(CompoundTag tag, CallbackInfo ci) {
		HatStandAdjustmentStorage.save((HatDisplay) (Object) this, tag);
	}

	@Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
	private void lanviza$loadHatSlotAdjustments(CompoundTag tag, CallbackInfo ci) {
		HatStandAdjustmentStorage.load((HatDisplay) (Object) this, tag);
	}
}
