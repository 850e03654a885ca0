// Stand-in for Minecraft's NBT Tag, written from this project's callers (stub host).
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
