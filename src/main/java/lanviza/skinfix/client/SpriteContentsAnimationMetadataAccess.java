/*
 * Client-only accessor through which callers read the animation metadata that the mixin stores on
 * each class_7764 instance.
 */
package lanviza.skinfix.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1079;

@Environment(EnvType.CLIENT)
public interface SpriteContentsAnimationMetadataAccess {
	class_1079 lanviza_skinfix$getAnimationMetadata();
}
