// Stand-in for Minecraft's TextureManager, written from this project's callers (stub host).
// Keeps the loaded textures by location; the two atlases exist from the start.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final Map<String, Integer> prefixRegister = new HashMap<>();

    public TextureManager(ResourceProvider resources) {
        byPath.put(TextureAtlas.LOCATION_BLOCKS, new TextureAtlas(TextureAtlas.LOCATION_BLOCKS, resources));
        byPath.put(TextureAtlas.LOCATION_PARTICLES, new TextureAtlas(TextureAtlas.LOCATION_PARTICLES, resources));
    }

    /**
     * An unregistered location gives null here; Minecraft loads it as a texture file and keeps it.
     */
    public synchronized AbstractTexture getTexture(ResourceLocation location) {
        return byPath.get(location);
    }

    public TextureAtlas getAtlas(ResourceLocation location) {
        return (TextureAtlas) getTexture(location);
    }

    /** Registers a texture under a new unique location "dynamic/<prefix>_<n>". */
    public synchronized ResourceLocation register(String prefix, AbstractTexture texture) {
        int id = prefixRegister.merge(prefix, 1, Integer::sum);
        ResourceLocation location = ResourceLocation.withDefaultNamespace("dynamic/" + prefix + "_" + id);
        byPath.put(location, texture);
        return location;
    }

    public synchronized void release(ResourceLocation location) {
        AbstractTexture texture = byPath.remove(location);
        if (texture != null) {
            texture.close();
        }
    }
}
