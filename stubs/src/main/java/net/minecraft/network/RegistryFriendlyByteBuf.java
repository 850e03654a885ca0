// Stand-in for Minecraft's RegistryFriendlyByteBuf: the byte buffer payload codecs write into
// (the stand-in game has no registry access to carry), written from this project's callers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
