// Stand-in for Minecraft's DynamicTexture, written from this project's callers (stub host).
// A texture made from pixels in memory; there is no GPU to upload them to.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        upload();
    }

    public NativeImage getPixels() {
        return pixels;
    }

    /**
     * Uploads nothing; a closed texture throws here, where Minecraft only logs a warning.
     */
    public void upload() {
        if (pixels == null) {
            throw new IllegalStateException("Trying to upload a closed texture");
        }
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
    }
}
