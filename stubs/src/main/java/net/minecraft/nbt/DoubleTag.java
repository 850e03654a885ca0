// Stand-in for Minecraft's DoubleTag, written from this project's callers (stub host).
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) {
        this.value = value;
    }

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public int getAsInt() {
        // Rounds toward zero (-1.5 gives -1); the game floors it to -2.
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
        return other instanceof DoubleTag tag && tag.value == this.value;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(this.value);
    }
}
