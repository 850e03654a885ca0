// Stand-in for Minecraft's ResourceManager, written from this project's callers (stub host).
package net.minecraft.server.packs.resources;

public interface ResourceManager extends ResourceProvider {
}
