// Stand-in for Minecraft's FrameSize, written from this project's callers (stub host).
package net.minecraft.client.resources.metadata.animation;

public record FrameSize(int width, int height) {
}
