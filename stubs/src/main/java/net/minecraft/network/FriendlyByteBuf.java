// Stand-in for Minecraft's FriendlyByteBuf: a netty ByteBuf with Minecraft's var-int, string and
// UUID encodings, written from this project's callers (stub host).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Unlike the game's class, this stub does not extend ByteBuf, so raw reads and writes go through
 * unwrap.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public ByteBuf unwrap() {
        return this.source;
    }

    public int readableBytes() {
        return this.source.readableBytes();
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35)
                throw new IllegalArgumentException("VarInt too big");
            byte next = this.source.readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0)
                return value;
        }
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            this.source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        this.source.writeByte(value);
        return this;
    }

    public String readUtf(int maxLength) {
        int bytes = this.readVarInt();
        // Bad lengths throw IllegalArgumentException here, where the game throws netty's
        // DecoderException.
        if (bytes < 0 || bytes > maxLength * 3)
            throw new IllegalArgumentException("String too long: " + bytes + " bytes");
        String value = this.source.readCharSequence(bytes, StandardCharsets.UTF_8).toString();
        if (value.length() > maxLength)
            throw new IllegalArgumentException("String too long: " + value.length() + " > " + maxLength);
        return value;
    }

    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        // Too long a string throws IllegalArgumentException here, where the game throws netty's
        // EncoderException.
        if (value.length() > maxLength)
            throw new IllegalArgumentException("String too long: " + value.length() + " > " + maxLength);
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        this.writeVarInt(bytes.length);
        this.source.writeBytes(bytes);
        return this;
    }

    public UUID readUUID() {
        return new UUID(this.source.readLong(), this.source.readLong());
    }

    public FriendlyByteBuf writeUUID(UUID value) {
        this.source.writeLong(value.getMostSignificantBits());
        this.source.writeLong(value.getLeastSignificantBits());
        return this;
    }

    public boolean readBoolean() {
        return this.source.readBoolean();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        this.source.writeBoolean(value);
        return this;
    }

    public double readDouble() {
        return this.source.readDouble();
    }

    public FriendlyByteBuf writeDouble(double value) {
        this.source.writeDouble(value);
        return this;
    }

    public static ByteBuf buffer() {
        return Unpooled.buffer();
    }
}
