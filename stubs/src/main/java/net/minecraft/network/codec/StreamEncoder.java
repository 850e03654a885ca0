// Stand-in for Minecraft's StreamEncoder, written from this project's callers (stub host).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
