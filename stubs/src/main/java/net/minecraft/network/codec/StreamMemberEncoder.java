// Stand-in for Minecraft's StreamMemberEncoder (value writes itself), written from this project's callers.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
