// Stand-in for Minecraft's RegistryAccess, written from this project's callers (stub host). The
// stand-in's registries are global, so there is one.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
