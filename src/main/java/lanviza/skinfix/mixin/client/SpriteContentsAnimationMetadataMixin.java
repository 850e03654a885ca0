/*
 * Client-only mixin that adds a field to class_7764 and fills it at the end of construction. The
 * field gets the animation section read from the constructor's metadata argument. Callers cast a
 * class_7764 to SpriteContentsAnimationMetadataAccess and use its getter to read the value back.
 */
package lanviza.skinfix.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1079;
import net.minecraft.class_2960;
import net.minecraft.class_7368;
import net.minecraft.class_7764;
import net.minecraft.class_7771;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import lanviza.skinfix.client.SpriteContentsAnimationMetadataAccess;

@Environment(EnvType.CLIENT)
@Mixin(class_7764.class)
public abstract class SpriteContentsAnimationMetadataMixin implements SpriteContentsAnimationMetadataAccess {
	@Unique
	private class_1079 lanviza_skinfix$animationMetadata;

	@Inject(method = "<init>", at = @At("TAIL"))
	private void lanviza_skinfix$captureAnimationMetadata(class_2960 id, class_7771 dimensions, class_1011 image, class_7368 metadata, CallbackInfo callbackInfo) {
		// If the metadata has no such section, a fallback value is stored instead, so the getter
		// returns a non-null value once construction finishes.
		this.lanviza_skinfix$animationMetadata = metadata.method_43041(class_1079.field_5337)
				.orElse(class_1079.field_21768);
	}

	@Override
	public class_1079 lanviza_skinfix$getAnimationMetadata() {
		return this.lanviza_skinfix$animationMetadata;
	}
}
