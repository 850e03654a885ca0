// Stand-in for Minecraft's ByteBufferBuilder, written from this project's callers (stub host).
// The game's native byte buffer. Vertices are recorded as objects by BufferBuilder, so there
// are no bytes to hold or free.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    public ByteBufferBuilder(int capacity) {
    }

    @Override
    public void close() {
    }
}
