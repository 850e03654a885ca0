// Stand-in for Minecraft's PreparableReloadListener, written from this project's callers (stub host).
// The host reloads on one thread, so a reload is a single call.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager resourceManager);
}
