// Stand-in for Minecraft's SpriteContents, written from this project's callers (stub host).
// A sprite's own image (every animation frame) and its metadata, before stitching.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceMetadata;

public class SpriteContents {
    private final ResourceLocation name;
    private final int width;
    private final int height;
    private final NativeImage originalImage;
    private final ResourceMetadata metadata;

    public SpriteContents(ResourceLocation name, FrameSize frameSize, NativeImage originalImage, ResourceMetadata metadata) {
        this.name = name;
        this.width = frameSize.width();
        this.height = frameSize.height();
        this.originalImage = originalImage;
        this.metadata = metadata;
    }

    public ResourceLocation name() {
        return name;
    }

    /** Width of one frame. */
    public int width() {
        return width;
    }

    /** Height of one frame. */
    public int height() {
        return height;
    }

    public ResourceMetadata metadata() {
        return metadata;
    }
}
