// Stand-in for Minecraft's ByteTag, written from this project's callers (stub host).
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    @Override
    public int getAsInt() {
        return (int) this.value;
    }

    @Override
    public double getAsDouble() {
        return this.value;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ByteTag tag && tag.value == this.value;
    }

    @Override
    public int hashCode() {
        // The game hashes the plain byte value; this stub hashes it as a double.
        return Double.hashCode(this.value);
    }
}
