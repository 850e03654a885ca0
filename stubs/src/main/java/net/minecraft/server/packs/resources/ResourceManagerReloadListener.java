// Stand-in for Minecraft's ResourceManagerReloadListener, written from this project's callers (stub host).
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    @Override
    default void reload(ResourceManager resourceManager) {
        onResourceManagerReload(resourceManager);
    }

    void onResourceManagerReload(ResourceManager resourceManager);
}
