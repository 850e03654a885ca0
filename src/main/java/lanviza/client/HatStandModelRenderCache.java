/*
 * Decides, per baked model, whether every quad's sprite has only fully transparent or fully opaque
 * pixels, and whether any quad has its texture coordinates collapsed onto a sprite edge. Both
 * checks sample the model's quads for each of the six faces and the unculled list, with no block
 * state and a fixed seed. Results are cached per model, and sprite scans per SpriteContents, so
 * each is computed once until clear() empties all three maps.
 */
package lanviza.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;

import lanviza.skinfix.mixin.client.SpriteContentsAccessor;

/**
 * HatStand 模型是否完全使用二值 alpha、以及是否需要修复 UV 的客户端缓存。
 *
 * 模型使用到的 sprite 会被扫描一次，结果按模型和 sprite 缓存。
 */
public final class HatStandModelRenderCache {
    private static final Direction[] DIRECTIONS = Direction.values();
    /**
     * Weak keys let an entry disappear once its model or sprite is no longer referenced elsewhere.
     * The synchronized wrappers make single get and put calls thread-safe, but the get-then-put
     * pairs below are not atomic.
     */
    private static final Map<BakedModel, Boolean> MODEL_BINARY_ALPHA = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<BakedModel, Boolean> MODEL_UV_REPAIR = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<SpriteContents, Boolean> SPRITE_BINARY_ALPHA = Collections.synchronizedMap(new WeakHashMap<>());

    private HatStandModelRenderCache() {
    }

    /**
     * Null and custom-renderer models return false without touching the cache. Any other model is
     * classified on first call and the answer, including a false from a failed scan, is reused
     * afterwards.
     */
    public static boolean usesOnlyBinaryAlpha(BakedModel model) {
        if (model == null || model.isCustomRenderer()) {
            return false;
        }

        Boolean cached = MODEL_BINARY_ALPHA.get(model);
        if (cached != null) {
            return cached;
        }

        boolean binaryAlpha = classifyModel(model);
        MODEL_BINARY_ALPHA.put(model, binaryAlpha);
        return binaryAlpha;
    }

    public static boolean needsUvRepair(BakedModel model) {
        if (model == null || model.isCustomRenderer()) {
            return false;
        }

        Boolean cached = MODEL_UV_REPAIR.get(model);
        if (cached != null) {
            return cached;
        }

        boolean repair = classifyUvRepair(model);
        MODEL_UV_REPAIR.put(model, repair);
        return repair;
    }

    /**
     * Sprite results are dropped along with model results, so the next query rescans the images
     * rather than reusing answers for old sprite contents.
     */
    public static void clear() {
        MODEL_BINARY_ALPHA.clear();
        MODEL_UV_REPAIR.clear();
        SPRITE_BINARY_ALPHA.clear();
    }

    /**
     * True only if at least one quad exists across all seven lists and every quad's sprite passes
     * the alpha scan. A model with no quads at all gives false, and any exception during sampling
     * also gives false.
     */
    private static boolean classifyModel(BakedModel model) {
        try {
            RandomSource random = RandomSource.create();
            boolean foundQuad = false;

            for (Direction direction : DIRECTIONS) {
                // Reseeding before each getQuads call gives every call the same random sequence,
                // so models that pick quads at random return the same set each time and the cached
                // answer stays consistent.
                random.setSeed(42L);
                List<BakedQuad> quads = model.getQuads(null, direction, random);
                foundQuad |= !quads.isEmpty();
                if (!quadsUseOnlyBinaryAlpha(quads)) {
                    return false;
                }
            }

            random.setSeed(42L);
            List<BakedQuad> unculledQuads = model.getQuads(null, null, random);
            foundQuad |= !unculledQuads.isEmpty();
            return foundQuad && quadsUseOnlyBinaryAlpha(unculledQuads);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Stops at the first quad that needs repair. An empty model or an exception gives false.
     */
    private static boolean classifyUvRepair(BakedModel model) {
        try {
            RandomSource random = RandomSource.create();
            for (Direction direction : DIRECTIONS) {
                random.setSeed(42L);
                if (quadsNeedUvRepair(model.getQuads(null, direction, random))) {
                    return true;
                }
            }

            random.setSeed(42L);
            return quadsNeedUvRepair(model.getQuads(null, null, random));
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean quadsNeedUvRepair(List<BakedQuad> quads) {
        for (BakedQuad quad : quads) {
            if (quad != null && quadNeedsUvRepair(quad)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The vertex array is read as four vertices of equal stride, with ints 4 and 5 of each vertex
     * holding U and V as float bits; for example 32 ints give a stride of 8. A quad needs repair
     * when all four vertices share one U (within 1e-6) lying on the sprite's U0 or U1 edge (within
     * 1e-5), or the same holds for V. For example, four U values of 0.25 with sprite U0 at 0.25
     * return true.
     */
    private static boolean quadNeedsUvRepair(BakedQuad quad) {
        TextureAtlasSprite sprite = quad.getSprite();
        if (sprite == null) {
            return false;
        }

        int[] data = quad.getVertices();
        int stride = data.length / 4;
        if (stride <= 4) {
            return false;
        }

        float firstU = Float.intBitsToFloat(data[4]);
        float firstV = Float.intBitsToFloat(data[5]);
        boolean sameU = true;
        boolean sameV = true;

        for (int vertex = 1; vertex < 4; vertex++) {
            float u = Float.intBitsToFloat(data[vertex * stride + 4]);
            float v = Float.intBitsToFloat(data[vertex * stride + 5]);
            sameU &= Math.abs(u - firstU) < 1.0e-6F;
            sameV &= Math.abs(v - firstV) < 1.0e-6F;
        }

        boolean edgeU = Math.abs(firstU - sprite.getU0()) < 1.0e-5F || Math.abs(firstU - sprite.getU1()) < 1.0e-5F;
        boolean edgeV = Math.abs(firstV - sprite.getV0()) < 1.0e-5F || Math.abs(firstV - sprite.getV1()) < 1.0e-5F;
        return (sameU && edgeU) || (sameV && edgeV);
    }

    /**
     * A null quad fails the check. An empty list passes, which is why classifyModel tracks
     * separately whether any quad was found.
     */
    private static boolean quadsUseOnlyBinaryAlpha(List<BakedQuad> quads) {
        for (BakedQuad quad : quads) {
            if (quad == null || !spriteUsesOnlyBinaryAlpha(quad.getSprite().contents())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sprites shared by several models are scanned only once.
     */
    private static boolean spriteUsesOnlyBinaryAlpha(SpriteContents contents) {
        Boolean cached = SPRITE_BINARY_ALPHA.get(contents);
        if (cached != null) {
            return cached;
        }

        boolean binaryAlpha = scanSprite(contents);
        SPRITE_BINARY_ALPHA.put(contents, binaryAlpha);
        return binaryAlpha;
    }

    /**
     * Scans the original image exposed by the accessor mixin and takes the top 8 bits of each
     * pixel as alpha. Any value strictly between 0 and 255 gives false, and any failure to read
     * the image also gives false. An image with no pixels passes.
     */
    private static boolean scanSprite(SpriteContents contents) {
        try {
            NativeImage image = ((SpriteContentsAccessor) contents).lanviza_skinfix$getOriginalImage();
            int width = image.getWidth();
            int height = image.getHeight();

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int alpha = image.getPixelRGBA(x, y) >>> 24 & 0xFF;
                    if (alpha != 0 && alpha != 255) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
