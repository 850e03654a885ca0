// Stand-in for Minecraft's EntityDataSerializers, written from this project's callers (stub host).
package net.minecraft.network.syncher;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = () -> StreamCodec.<FriendlyByteBuf, Byte>ofMember(
            (value, buffer) -> buffer.unwrap().writeByte(value), buffer -> buffer.unwrap().readByte());

    /** Wire ids of the serializers, by position. */
    static final List<EntityDataSerializer<?>> BY_ID = List.of(BYTE);

    private EntityDataSerializers() {
    }
}
