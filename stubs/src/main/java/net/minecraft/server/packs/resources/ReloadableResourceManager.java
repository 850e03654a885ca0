// Stand-in for Minecraft's ReloadableResourceManager, written from this project's callers (stub host).
// The packs are the class path: "assets/<namespace>/<path>", with "<path>.mcmeta" as metadata.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class ReloadableResourceManager implements ResourceManager {
    private final ClassLoader classLoader;
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public ReloadableResourceManager(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        URL url = classLoader.getResource(path);
        if (url == null) {
            return Optional.empty();
        }
        // The .mcmeta is read and parsed here, at lookup; Minecraft reads it only when metadata()
        // is called.
        return Optional.of(new Resource(url::openStream, readMetadata(path + ".mcmeta")));
    }

    public void registerReloadListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /** Runs every registered listener in registration order. */
    public void reload() {
        // Listeners run in turn on this thread; Minecraft's reload runs them asynchronously and
        // returns a future.
        for (PreparableReloadListener listener : listeners) {
            listener.reload(this);
        }
    }

    private ResourceMetadata readMetadata(String path) {
        URL url = classLoader.getResource(path);
        if (url == null) {
            return ResourceMetadata.EMPTY;
        }
        try (InputStream stream = url.openStream(); Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            return new ResourceMetadata(root);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
