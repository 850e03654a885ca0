// Stand-in for Minecraft's ResourceMetadata, written from this project's callers (stub host).
// The sections of a ".mcmeta" JSON file, each read by its serializer on request.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonObject;

import java.util.Optional;

import net.minecraft.server.packs.metadata.MetadataSectionSerializer;

public final class ResourceMetadata {
    public static final ResourceMetadata EMPTY = new ResourceMetadata(new JsonObject());

    private final JsonObject root;

    public ResourceMetadata(JsonObject root) {
        this.root = root;
    }

    public <T> Optional<T> getSection(MetadataSectionSerializer<T> serializer) {
        String name = serializer.getMetadataSectionName();
        return root.has(name) ? Optional.of(serializer.fromJson(root.getAsJsonObject(name))) : Optional.empty();
    }
}
