// Stand-in for Minecraft's IntTag, written from this project's callers (stub host).
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public int getAsInt() {
        return this.value;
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
        return other instanceof IntTag tag && tag.value == this.value;
    }

    @Override
    public int hashCode() {
        // The game hashes the plain int value; this stub hashes it as a double.
        return Double.hashCode(this.value);
    }
}
