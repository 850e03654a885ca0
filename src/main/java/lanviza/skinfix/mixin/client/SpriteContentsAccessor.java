/*
 * Exposes the private originalImage field of a SpriteContents as a NativeImage getter, reached by
 * casting the sprite contents to this interface.
 */
package lanviza.skinfix.mixin.client;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.SpriteContents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(SpriteContents.class)
public interface SpriteContentsAccessor {
    @Accessor("originalImage")
    NativeImage lanviza_skinfix$getOriginalImage();
}
