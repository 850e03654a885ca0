/*
 * Contract for an appearance source: it reports whether a colour transform is active and supplies
 * a vertex consumer prepared for a mesh quad, given its sprite and alpha, batching and foil flags.
 */
package lanviza.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface NeoAppearanceProvider {
    boolean lanviza$hasColorTransform();

    VertexConsumer lanviza$prepareSodiumQuad(
            TextureAtlasSprite sprite,
            Object meshQuad,
            boolean cutoutAlpha,
            boolean useBatchedDirect,
            boolean useFoil
    );
}
