// Stand-in for Minecraft's ByteBufferBuilder, written from this project's callers (stub host).
// The game's native byte buffer; here only its capacity and closed state are kept, since
// vertices are recorded as objects by BufferBuilder.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    private final int capacity;
    private boolean closed;

    public ByteBufferBuilder(int capacity) {
        this.capacity = capacity;
    }

    public int capacity() {
        return capacity;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
