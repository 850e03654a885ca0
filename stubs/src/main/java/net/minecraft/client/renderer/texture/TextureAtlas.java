// Stand-in for Minecraft's TextureAtlas, written from this project's callers (stub host).
// Sprites are stitched on first request: "textures/<path>.png" (with its .mcmeta) is read from
// the resources and given the next free place, row by row; a missing file gives the checkered
// missing sprite.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.resources.metadata.animation.AnimationMetadataSection;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceMetadata;
import net.minecraft.server.packs.resources.ResourceProvider;

public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");
    private static final ResourceLocation MISSING = ResourceLocation.withDefaultNamespace("missingno");
    /**
     * Fixed at 1024 by 1024 with no growth, so stitch throws once it is full; Minecraft's atlas is
     * sized at resource reload to fit its sprites.
     */
    private static final int SIZE = 1024;

    private final ResourceLocation location;
    private final ResourceProvider resources;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();
    private int nextX;
    private int nextY;
    private int rowHeight;

    public TextureAtlas(ResourceLocation location, ResourceProvider resources) {
        this.location = location;
        this.resources = resources;
    }

    /**
     * Minecraft's atlas stitches its whole sprite list at resource reload and answers any other
     * name with the missing sprite; here a name not seen before is read and placed.
     */
    public synchronized TextureAtlasSprite getSprite(ResourceLocation name) {
        TextureAtlasSprite sprite = sprites.get(name);
        if (sprite == null) {
            sprite = stitch(load(name));
            sprites.put(name, sprite);
        }
        return sprite;
    }

    private SpriteContents load(ResourceLocation name) {
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(name.getNamespace(), "textures/" + name.getPath() + ".png");
        Optional<Resource> resource = resources.getResource(file);
        if (resource.isEmpty()) {
            return missing();
        }
        try (InputStream stream = resource.get().open()) {
            NativeImage image = NativeImage.read(stream);
            ResourceMetadata metadata = resource.get().metadata();
            FrameSize frameSize = metadata.getSection(AnimationMetadataSection.SERIALIZER)
                    .map(animation -> animation.calculateFrameSize(image.getWidth(), image.getHeight()))
                    .orElse(new FrameSize(image.getWidth(), image.getHeight()));
            return new SpriteContents(name, frameSize, image, metadata);
        } catch (IOException exception) {
            throw new UncheckedIOException("Unable to load sprite " + name, exception);
        }
    }

    private static SpriteContents missing() {
        NativeImage image = new NativeImage(16, 16, false);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setPixelRGBA(x, y, (x < 8) != (y < 8) ? 0xFFF800F8 : 0xFF000000);
            }
        }
        return new SpriteContents(MISSING, new FrameSize(16, 16), image, ResourceMetadata.EMPTY);
    }

    private TextureAtlasSprite stitch(SpriteContents contents) {
        if (nextX + contents.width() > SIZE) {
            nextX = 0;
            nextY += rowHeight;
            rowHeight = 0;
        }
        if (nextY + contents.height() > SIZE || contents.width() > SIZE) {
            throw new IllegalStateException("Atlas " + location + " is full");
        }
        TextureAtlasSprite sprite = new TextureAtlasSprite(location, contents, SIZE, SIZE, nextX, nextY);
        nextX += contents.width();
        rowHeight = Math.max(rowHeight, contents.height());
        return sprite;
    }
}
