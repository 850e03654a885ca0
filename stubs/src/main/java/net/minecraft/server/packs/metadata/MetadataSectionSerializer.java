// Stand-in for Minecraft's MetadataSectionSerializer, written from this project's callers (stub host).
package net.minecraft.server.packs.metadata;

import com.google.gson.JsonObject;

public interface MetadataSectionSerializer<T> {
    String getMetadataSectionName();

    T fromJson(JsonObject json);
}
