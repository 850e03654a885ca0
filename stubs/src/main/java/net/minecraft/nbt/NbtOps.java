// Stand-in for Minecraft's NbtOps: how codecs read and write NBT tags, written from this
// project's callers (stub host).
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag string
                ? DataResult.success(string.getAsString())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        // Unlike the game, which gives the tag's own number type (an Integer for an IntTag), this
        // stub always gives a Double.
        return input instanceof NumericTag number
                ? DataResult.success(number.getAsDouble())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public Tag emptyMap() {
        return new CompoundTag();
    }

    @Override
    public DataResult<Tag> get(Tag input, String key) {
        if (!(input instanceof CompoundTag compound))
            return DataResult.error(() -> "Not a map: " + input);
        Tag value = compound.get(key);
        return value == null ? DataResult.error(() -> "No key " + key + " in " + input) : DataResult.success(value);
    }

    @Override
    public Tag set(Tag input, String key, Tag value) {
        CompoundTag compound = input instanceof CompoundTag map ? map.copy() : new CompoundTag();
        compound.put(key, value);
        return compound;
    }
}
