// Stand-in for Minecraft's Resource, written from this project's callers (stub host).
// A file found in a pack: opened on demand, with the metadata of its ".mcmeta" companion.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    private final IoSupplier<InputStream> streamSupplier;
    private final ResourceMetadata metadata;

    public Resource(IoSupplier<InputStream> streamSupplier, ResourceMetadata metadata) {
        this.streamSupplier = streamSupplier;
        this.metadata = metadata;
    }

    public InputStream open() throws IOException {
        return streamSupplier.get();
    }

    /**
     * Never throws here, unlike Minecraft's metadata(), which can throw IOException.
     */
    public ResourceMetadata metadata() {
        return metadata;
    }

    @FunctionalInterface
    public interface IoSupplier<T> {
        T get() throws IOException;
    }
}
