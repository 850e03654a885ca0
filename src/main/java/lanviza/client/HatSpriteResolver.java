package lanviza.client;

import net.fabricmc.fabric.api.renderer.v1.mesh.QuadView;
import net.fabricmc.fabric.api.renderer.v1.model.SpriteFinder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Resolves the source sprite for a baked hat quad. A cached sprite is returned as is; otherwise
 * the sprite is looked up in the block atlas from the quad.
 */
public final class HatSpriteResolver {
    private HatSpriteResolver() {
    }

    /**
     * Returns null when there is no cache entry and the quad is not a QuadView, or when the atlas
     * lookup throws; callers must handle null.
     */
    public static TextureAtlasSprite resolve(TextureAtlasSprite cached, Object quad) {
        if (cached != null) {
            return cached;
        }
        if (quad instanceof QuadView quadView) {
            try {
                return SpriteFinder.get(Minecraft.getInstance().getModelManager().getAtlas(TextureAtlas.LOCATION_BLOCKS)).find(quadView);
            } catch (RuntimeException ignored) {
                return null;
            }
        }
        return null;
    }
}
