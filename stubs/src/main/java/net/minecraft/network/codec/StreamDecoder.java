// Stand-in for Minecraft's StreamDecoder, written from this project's callers (stub host).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
