// Stand-in for Minecraft's AbstractTexture, written from this project's callers (stub host).
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
