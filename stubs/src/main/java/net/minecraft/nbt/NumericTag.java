// Stand-in for Minecraft's NumericTag (a number in NBT), written from this project's callers.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract int getAsInt();

    public abstract double getAsDouble();

    public byte getAsByte() {
        return (byte) this.getAsInt();
    }
}
