// Stand-in for Minecraft's EntityDataSerializer: how one kind of synced value crosses the wire,
// written from this project's callers (stub host).
package net.minecraft.network.syncher;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface EntityDataSerializer<T> {
    StreamCodec<? super FriendlyByteBuf, T> codec();
}
