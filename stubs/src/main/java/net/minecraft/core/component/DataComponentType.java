// Stand-in for Minecraft's DataComponentType (the key of an item stack component and how its value
// is saved), written from this project's callers (stub host).
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

public final class DataComponentType<T> {
    private final String name;
    private final Codec<T> codec;

    public DataComponentType(String name, Codec<T> codec) {
        this.name = name;
        this.codec = codec;
    }

    public String name() {
        return this.name;
    }

    public Codec<T> codec() {
        return this.codec;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
