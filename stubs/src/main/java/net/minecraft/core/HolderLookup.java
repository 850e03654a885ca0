// Stand-in for Minecraft's HolderLookup, written from this project's callers (stub host).
package net.minecraft.core;

public interface HolderLookup {
    /** Access to the registries while reading or writing data. */
    interface Provider {
    }
}
