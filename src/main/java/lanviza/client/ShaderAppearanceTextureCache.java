/*
 * Builds colour-adjusted copies of a sprite's original image as dynamic textures, caches them by
 * sprite plus rounded adjustment values, and returns a render type for the cached texture. The
 * cache is an access-ordered map capped at 128 entries; the least recently used entry is evicted
 * and its texture released. The two remapQuad variants move quad UVs from atlas space into the
 * standalone texture and choose the animation frame from a shared tick counter advanced by tick().
 * Interpolated animations are re-blended into the texture at most once per tick, triggered from
 * renderType. renderType and clear are synchronized; tick and remapQuad are not.
 */
package lanviza.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.metadata.animation.AnimationMetadataSection;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.ResourceLocation;

import lanviza.skinfix.mixin.client.SpriteContentsAccessor;

final class ShaderAppearanceTextureCache {
    private static final int MAX_ENTRIES = 128;
    /**
     * accessOrder is true, so get moves an entry to the tail and the head is always the least
     * recently used entry, which trim relies on.
     */
    private static final Map<Key, Entry> ENTRIES = new LinkedHashMap<>(32, 0.75F, true);
    // UV offset within a vertex, counted in ints.
    private static final int UV_OFFSET = DefaultVertexFormat.BLOCK
            .getOffset(VertexFormatElement.UV0) / Float.BYTES;
    /**
     * Shared animation clock: tick increments it, clear resets it to 0, and both frame selection
     * and interpolation read it.
     */
    private static long animationTick;

    private ShaderAppearanceTextureCache() {
    }

    static void tick() {
        animationTick++;
    }

    /**
     * Each texture is released from the texture manager before the map is emptied, and the clock
     * is reset so animations restart at their first frame.
     */
    static synchronized void clear() {
        for (Entry entry : ENTRIES.values()) {
            release(entry);
        }
        ENTRIES.clear();
        animationTick = 0;
    }

    static synchronized RenderType renderType(
            TextureAtlasSprite sprite,
            float hue,
            float saturation,
            float lightness,
            float brightness,
            float contrast,
            float red,
            float green,
            float blue,
            float opacity,
            boolean cutout,
            boolean noDepthWrite,
            boolean shaderPackInUse
    ) {
        // Inputs are rounded and clamped so nearby floats share one entry: hue to 0..360,
        // saturation to 0..500, lightness, brightness and contrast to -100..100, colour channels
        // and opacity to 0..255 through channel(); for example, red 0.5 gives round(127.5) = 128.
        Key key = new Key(
                sprite,
                Math.max(0, Math.min(360, Math.round(hue))),
                Math.max(0, Math.min(500, Math.round(saturation))),
                Math.max(-100, Math.min(100, Math.round(lightness))),
                Math.max(-100, Math.min(100, Math.round(brightness))),
                Math.max(-100, Math.min(100, Math.round(contrast))),
                channel(red),
                channel(green),
                channel(blue),
                channel(opacity)
        );
        // A hit also refreshes the entry's place in the access order.
        Entry entry = ENTRIES.get(key);
        if (entry == null) {
            entry = create(key);
            ENTRIES.put(key, entry);
            // Trimming after put counts the new entry; it sits at the tail, so it is never the one
            // evicted.
            trim();
        }
        // Runs on hits too, so animated textures advance whenever the render type is requested.
        entry.updateAnimatedFrame();

        ResourceLocation texture = entry.location;
        // Cutout takes priority over the depth and shader-pack flags; a shader pack only changes
        // the result when depth writes are also off.
        if (cutout) {
            return RenderType.entityCutout(texture);
        }
        if (noDepthWrite && shaderPackInUse) {
            return HatAppearanceRenderer.shaderPackTranslucentTexture(texture);
        }
        return HatAppearanceRenderer.translucentTexture(texture, noDepthWrite);
    }

    static BakedQuad remapQuad(
            TextureAtlasSprite sprite,
            BakedQuad original,
            boolean cutoutAlpha
    ) {
        SpriteContents contents = sprite.contents();
        // The layout is rebuilt from the sprite on every call, and the frame comes from the shared
        // clock, so these UVs match the region that updateAnimatedFrame writes for the same tick.
        FrameLayout frame = FrameLayout.from(contents);
        int frameIndex = frame.indexAt(animationTick);
        int frameX = frame.frameX(frameIndex);
        int frameY = frame.frameY(frameIndex);
        int[] source = original.getVertices();
        // Writes go to a clone, so the original quad's vertex array is never changed; reads still
        // come from source.
        int[] vertices = source.clone();
        float atlasU0 = sprite.getU0();
        float atlasU1 = sprite.getU1();
        float atlasV0 = sprite.getV0();
        float atlasV1 = sprite.getV1();
        float atlasUSpan = atlasU1 - atlasU0;
        float atlasVSpan = atlasV1 - atlasV0;
        // A near-zero atlas span would make the division below blow up, so the quad is returned
        // unchanged.
        if (Math.abs(atlasUSpan) < 1.0E-7F || Math.abs(atlasVSpan) < 1.0E-7F) {
            return original;
        }
        // Stride and UV offset are counted in ints because the vertex data is an int array of
        // packed floats.
        int stride = DefaultVertexFormat.BLOCK.getVertexSize() / Float.BYTES;
        float[] localUs = new float[vertices.length / stride];
        float[] localVs = new float[vertices.length / stride];
        for (int vertex = 0; vertex < vertices.length / stride; vertex++) {
            int offset = vertex * stride + UV_OFFSET;
            float atlasU = Float.intBitsToFloat(source[offset]);
            float atlasV = Float.intBitsToFloat(source[offset + 1]);
            // Converts atlas UV into a 0..1 fraction of the sprite's rectangle; for example, U0
            // 0.25, U1 0.5 and atlasU 0.375 give 0.5.
            localUs[vertex] = (atlasU - atlasU0) / atlasUSpan;
            localVs[vertex] = (atlasV - atlasV0) / atlasVSpan;
        }
        boolean collapsedU = collapsedAtEdge(localUs);
        boolean collapsedV = collapsedAtEdge(localVs);
        for (int vertex = 0; vertex < vertices.length / stride; vertex++) {
            int offset = vertex * stride + UV_OFFSET;
            float frameLocalU = remapCoordinate(localUs[vertex], frame.width, collapsedU);
            float frameLocalV = remapCoordinate(localVs[vertex], frame.height, collapsedV);
            // Places the local fraction inside the chosen frame of the whole image; for example, a
            // 16x64 image of 16x16 frames at index 2 has frameY 32, so local v 0.5 gives (32 + 8)
            // / 64 = 0.625.
            float u = (frameX + frameLocalU * frame.width) / frame.imageWidth;
            float v = (frameY + frameLocalV * frame.height) / frame.imageHeight;
            vertices[offset] = Float.floatToRawIntBits(u);
            vertices[offset + 1] = Float.floatToRawIntBits(v);
        }
        return new BakedQuad(vertices, original.getTintIndex(), original.getDirection(), sprite, original.isShade());
    }

    /**
     * Variant for a mutable quad view: it always treats the quad as four vertices, edits the UVs
     * in place, and returns false with the quad untouched when the atlas span is degenerate.
     */
    static boolean remapQuad(TextureAtlasSprite sprite, MutableQuadView quad) {
        SpriteContents contents = sprite.contents();
        FrameLayout frame = FrameLayout.from(contents);
        int frameIndex = frame.indexAt(animationTick);
        int frameX = frame.frameX(frameIndex);
        int frameY = frame.frameY(frameIndex);
        float atlasU0 = sprite.getU0();
        float atlasU1 = sprite.getU1();
        float atlasV0 = sprite.getV0();
        float atlasV1 = sprite.getV1();
        float atlasUSpan = atlasU1 - atlasU0;
        float atlasVSpan = atlasV1 - atlasV0;
        if (Math.abs(atlasUSpan) < 1.0E-7F || Math.abs(atlasVSpan) < 1.0E-7F) {
            return false;
        }

        float[] localUs = new float[4];
        float[] localVs = new float[4];
        for (int vertex = 0; vertex < 4; vertex++) {
            localUs[vertex] = (quad.u(vertex) - atlasU0) / atlasUSpan;
            localVs[vertex] = (quad.v(vertex) - atlasV0) / atlasVSpan;
        }
        boolean collapsedU = collapsedAtEdge(localUs);
        boolean collapsedV = collapsedAtEdge(localVs);
        for (int vertex = 0; vertex < 4; vertex++) {
            float frameLocalU = remapCoordinate(localUs[vertex], frame.width, collapsedU);
            float frameLocalV = remapCoordinate(localVs[vertex], frame.height, collapsedV);
            quad.uv(
                    vertex,
                    (frameX + frameLocalU * frame.width) / frame.imageWidth,
                    (frameY + frameLocalV * frame.height) / frame.imageHeight
            );
        }
        return true;
    }

    private static float remapCoordinate(float local, int pixels, boolean collapsedAtAtlasEdge) {
        return UvEdgeRepairMath.remap(local, pixels, collapsedAtAtlasEdge);
    }

    /**
     * True only when every value is within 1e-6 of the first and that shared value lies at the 0
     * or 1 edge; [1,1,1,1] is true, while [0.5,0.5,0.5,0.5] or [0,1,1,0] are false. It reads
     * values[0], so the array must not be empty.
     */
    private static boolean collapsedAtEdge(float[] values) {
        float first = values[0];
        for (int index = 1; index < values.length; index++) {
            if (Math.abs(values[index] - first) >= 1.0E-6F) {
                return false;
            }
        }
        return first <= 1.0E-5F || first >= 0.99999F;
    }

    /**
     * Copies the whole original image, every animation frame included, through transform into a
     * new image of the same size. The location returned by register is kept for both rendering and
     * release.
     */
    private static Entry create(Key key) {
        SpriteContents contents = key.sprite.contents();
        NativeImage source = ((SpriteContentsAccessor) contents).lanviza_skinfix$getOriginalImage();
        NativeImage transformed = new NativeImage(source.getWidth(), source.getHeight(), false);
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                transformed.setPixelRGBA(x, y, transform(source.getPixelRGBA(x, y), key));
            }
        }
        DynamicTexture texture = new DynamicTexture(transformed);
        ResourceLocation location = Minecraft.getInstance().getTextureManager()
                .register("simplehats_on_hats/appearance", texture);
        return new Entry(key, texture, location, FrameLayout.from(contents));
    }

    private static int transform(int packedRgba, Key key) {
        // Alpha is scaled by opacity, so alpha 200 with opacity 128 gives round(200 * 128 / 255) =
        // 100.
        int alpha = Math.round(((packedRgba >>> 24) & 0xFF) * (key.opacity / 255.0F));
        // The packed pixel has red in the low byte and blue in bits 16 to 23; the result is
        // repacked in the same order, with color[0] as red.
        float[] color = HatColorAdjustmentMath.applyTintedAppearance(
                (packedRgba & 0xFF) / 255.0F,
                ((packedRgba >>> 8) & 0xFF) / 255.0F,
                ((packedRgba >>> 16) & 0xFF) / 255.0F,
                key.red / 255.0F,
                key.green / 255.0F,
                key.blue / 255.0F,
                key.hue,
                key.saturation,
                key.lightness,
                key.brightness,
                key.contrast
        );
        return (alpha << 24)
                | (channel(color[2]) << 16)
                | (channel(color[1]) << 8)
                | channel(color[0]);
    }

    /**
     * Scales 0..1 to 0..255 with rounding and clamps, so 1.2 becomes 255 and -0.1 becomes 0.
     */
    private static int channel(float value) {
        return Math.max(0, Math.min(255, Math.round(value * 255.0F)));
    }

    /**
     * Evicts from the head of the access-ordered map, the least recently used entry, until the cap
     * holds, releasing each evicted texture.
     */
    private static void trim() {
        while (ENTRIES.size() > MAX_ENTRIES) {
            Key eldest = ENTRIES.keySet().iterator().next();
            Entry removed = ENTRIES.remove(eldest);
            if (removed != null) {
                release(removed);
            }
        }
    }

    private static void release(Entry entry) {
        Minecraft.getInstance().getTextureManager().release(entry.location);
    }

    /**
     * Record equality over all components is what lets renderType calls with the same sprite and
     * rounded values share one entry.
     */
    private record Key(
            TextureAtlasSprite sprite,
            int hue,
            int saturation,
            int lightness,
            int brightness,
            int contrast,
            int red,
            int green,
            int blue,
            int opacity
    ) {
    }

    private static final class Entry {
        private final Key key;
        private final DynamicTexture texture;
        private final ResourceLocation location;
        private final FrameLayout frame;
        /**
         * Starts at Long.MIN_VALUE so the first call always counts as a new tick.
         */
        private long lastInterpolationTick = Long.MIN_VALUE;

        private Entry(Key key, DynamicTexture texture, ResourceLocation location, FrameLayout frame) {
            this.key = key;
            this.texture = texture;
            this.location = location;
            this.frame = frame;
        }

        private void updateAnimatedFrame() {
            // Nothing happens for non-interpolated or single-frame sprites, or when this tick has
            // already been processed.
            if (!frame.interpolated || frame.frames.size() < 2 || lastInterpolationTick == animationTick) {
                return;
            }
            lastInterpolationTick = animationTick;
            int current = frame.positionAt(animationTick);
            int currentIndex = frame.frames.get(current).index;
            int nextIndex = frame.nextIndex(current);
            int duration = frame.durationAt(current);
            int elapsed = frame.elapsedAt(animationTick);
            // Blend weight within the current frame; for example, elapsed 1 of duration 4 gives
            // 0.25.
            float amount = duration <= 0 ? 0.0F : elapsed / (float) duration;
            NativeImage image = texture.getPixels();
            NativeImage source = ((SpriteContentsAccessor) key.sprite.contents()).lanviza_skinfix$getOriginalImage();
            int currentX = frame.frameX(currentIndex);
            int currentY = frame.frameY(currentIndex);
            int nextX = frame.frameX(nextIndex);
            int nextY = frame.frameY(nextIndex);
            // Write the blended frame over the current frame's region, which is what gets sampled.
            for (int y = 0; y < frame.height; y++) {
                for (int x = 0; x < frame.width; x++) {
                    int rgba = blend(
                            source.getPixelRGBA(currentX + x, currentY + y),
                            source.getPixelRGBA(nextX + x, nextY + y),
                            amount
                    );
                    // Blending uses the unadjusted source pixels and the colour transform runs
                    // afterwards, so the adjustment is applied once to the blended colour.
                    image.setPixelRGBA(currentX + x, currentY + y, transform(rgba, key));
                }
            }
            // The edited pixels only reach the GPU after upload.
            texture.upload();
        }

        /**
         * Interpolates each 8-bit channel in the same byte layout; for example, 0 and 255 at 0.25
         * give round(63.75) = 64.
         */
        private static int blend(int first, int second, float amount) {
            int alpha = lerp((first >>> 24) & 0xFF, (second >>> 24) & 0xFF, amount);
            int red = lerp(first & 0xFF, second & 0xFF, amount);
            int green = lerp((first >>> 8) & 0xFF, (second >>> 8) & 0xFF, amount);
            int blue = lerp((first >>> 16) & 0xFF, (second >>> 16) & 0xFF, amount);
            return (alpha << 24) | (blue << 16) | (green << 8) | red;
        }

        private static int lerp(int first, int second, float amount) {
            return Math.round(first + (second - first) * amount);
        }
    }

    /**
     * Frame geometry of a sprite's original image: full image size, size of one frame, whether
     * frames interpolate, and the frame sequence with durations.
     */
    private static final class FrameLayout {
        private final int imageWidth;
        private final int imageHeight;
        private final int width;
        private final int height;
        private final boolean interpolated;
        private final List<Frame> frames;

        private FrameLayout(
                int imageWidth,
                int imageHeight,
                int width,
                int height,
                boolean interpolated,
                List<Frame> frames
        ) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.width = width;
            this.height = height;
            this.interpolated = interpolated;
            this.frames = frames;
        }

        /**
         * Without animation metadata the whole image is one frame lasting Integer.MAX_VALUE ticks.
         * Listed durations are raised to at least 1. If the metadata lists no frames, frames 0 to
         * columns*rows-1 use the default time, so a 16x64 image with 16x16 frames gets four
         * frames.
         */
        private static FrameLayout from(SpriteContents contents) {
            NativeImage image = ((SpriteContentsAccessor) contents).lanviza_skinfix$getOriginalImage();
            AnimationMetadataSection animation = contents.metadata()
                    .getSection(AnimationMetadataSection.SERIALIZER)
                    .orElse(null);
            int width = image.getWidth();
            int height = image.getHeight();
            List<Frame> frames = new ArrayList<>();
            boolean interpolated = false;
            if (animation != null) {
                FrameSize frameSize = animation.calculateFrameSize(width, height);
                width = frameSize.width();
                height = frameSize.height();
                animation.forEachFrame((index, duration) -> frames.add(new Frame(index, Math.max(1, duration))));
                interpolated = animation.isInterpolatedFrames();
                if (frames.isEmpty()) {
                    int defaultDuration = Math.max(1, animation.getDefaultFrameTime());
                    int columns = Math.max(1, image.getWidth() / width);
                    int rows = Math.max(1, image.getHeight() / height);
                    int count = Math.max(1, columns * rows);
                    for (int index = 0; index < count; index++) {
                        frames.add(new Frame(index, defaultDuration));
                    }
                }
            }
            if (frames.isEmpty()) {
                frames.add(new Frame(0, Integer.MAX_VALUE));
            }
            return new FrameLayout(image.getWidth(), image.getHeight(), width, height, interpolated, frames);
        }

        private int indexAt(long tick) {
            return frames.get(positionAt(tick)).index;
        }

        /**
         * Wraps the tick around the total duration and walks the durations; with durations [2,3]
         * and tick 7, the total is 5, the cursor is 2, the first frame uses 2 and position 1 is
         * returned.
         */
        private int positionAt(long tick) {
            if (frames.size() == 1) {
                return 0;
            }
            long total = 0L;
            for (Frame frame : frames) {
                total += frame.duration;
            }
            long cursor = total == 0L ? 0L : Math.floorMod(tick, total);
            for (int position = 0; position < frames.size(); position++) {
                Frame frame = frames.get(position);
                if (cursor < frame.duration) {
                    return position;
                }
                cursor -= frame.duration;
            }
            return 0;
        }

        /**
         * Same walk as positionAt, but it returns the ticks already spent in the current frame;
         * the example above gives 0.
         */
        private int elapsedAt(long tick) {
            if (frames.size() == 1) {
                return 0;
            }
            long total = frames.stream().mapToLong(frame -> frame.duration).sum();
            long cursor = total == 0L ? 0L : Math.floorMod(tick, total);
            for (Frame frame : frames) {
                if (cursor < frame.duration) {
                    return (int) cursor;
                }
                cursor -= frame.duration;
            }
            return 0;
        }

        /**
         * Clamps the position into the list before reading its duration.
         */
        private int durationAt(int position) {
            return frames.get(Math.max(0, Math.min(frames.size() - 1, position))).duration;
        }

        /**
         * Wraps after the last position, so the final frame blends toward the first.
         */
        private int nextIndex(int position) {
            return frames.get((position + 1) % frames.size()).index;
        }

        /**
         * Frames are laid out row by row, with imageWidth / width columns (at least 1); in a 32x32
         * image of 16x16 frames, index 3 gives x 16 and y 16.
         */
        private int frameX(int index) {
            return Math.floorMod(index, Math.max(1, imageWidth / width)) * width;
        }

        private int frameY(int index) {
            return Math.floorDiv(index, Math.max(1, imageWidth / width)) * height;
        }

        private record Frame(int index, int duration) {
        }
    }
}
