// Stand-in for Minecraft's CompoundTag: named tags in insertion order, written from this project's
// callers (stub host). Missing or mistyped keys read as 0, false, "" or an empty compound.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Set<String> getAllKeys() {
        return this.tags.keySet();
    }

    public boolean contains(String key) {
        return this.tags.containsKey(key);
    }

    /**
     * The game throws on a null tag here; this stub stores it, and copy then throws on that key.
     */
    public Tag put(String key, Tag tag) {
        return this.tags.put(key, tag);
    }

    public Tag get(String key) {
        return this.tags.get(key);
    }

    public void putBoolean(String key, boolean value) {
        this.tags.put(key, ByteTag.valueOf((byte) (value ? 1 : 0)));
    }

    public void putInt(String key, int value) {
        this.tags.put(key, IntTag.valueOf(value));
    }

    public void putDouble(String key, double value) {
        this.tags.put(key, DoubleTag.valueOf(value));
    }

    public void putString(String key, String value) {
        this.tags.put(key, StringTag.valueOf(value));
    }

    public boolean getBoolean(String key) {
        return this.tags.get(key) instanceof NumericTag number && number.getAsByte() != 0;
    }

    public int getInt(String key) {
        return this.tags.get(key) instanceof NumericTag number ? number.getAsInt() : 0;
    }

    public double getDouble(String key) {
        return this.tags.get(key) instanceof NumericTag number ? number.getAsDouble() : 0.0D;
    }

    public String getString(String key) {
        return this.tags.get(key) instanceof StringTag string ? string.getAsString() : "";
    }

    public CompoundTag getCompound(String key) {
        return this.tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    public void remove(String key) {
        this.tags.remove(key);
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        this.tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag compound && compound.tags.equals(this.tags);
    }

    @Override
    public int hashCode() {
        return this.tags.hashCode();
    }
}
