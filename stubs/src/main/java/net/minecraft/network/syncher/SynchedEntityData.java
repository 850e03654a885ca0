// Stand-in for Minecraft's SynchedEntityData: an entity's synced values. The server marks changed
// values dirty; the host packs them into bytes each tick and the client copy unpacks them, written
// from this project's callers (stub host).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.network.FriendlyByteBuf;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final Map<Integer, DataItem<?>> items;
    private boolean dirty;

    private SynchedEntityData(Map<Integer, DataItem<?>> items) {
        this.items = items;
    }

    /** Ids continue after those of the nearest superclass that defined any. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_COUNTS.containsKey(owner)) {
            id = ID_COUNTS.get(owner);
        } else {
            id = 0;
            for (Class<?> parent = owner.getSuperclass(); parent != null; parent = parent.getSuperclass())
                if (ID_COUNTS.containsKey(parent)) {
                    id = ID_COUNTS.get(parent);
                    break;
                }
        }
        // Unlike the game, which throws once an id passes 254, this stub has no upper bound.
        ID_COUNTS.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        return ((DataItem<T>) this.item(accessor)).value;
    }

    @SuppressWarnings("unchecked")
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        DataItem<T> item = (DataItem<T>) this.item(accessor);
        if (!item.value.equals(value)) {
            item.value = value;
            item.dirty = true;
            this.dirty = true;
        }
    }

    public boolean isDirty() {
        return this.dirty;
    }

    private DataItem<?> item(EntityDataAccessor<?> accessor) {
        DataItem<?> item = this.items.get(accessor.id());
        if (item == null)
            throw new IllegalArgumentException("Unknown synced data id " + accessor.id());
        return item;
    }

    /** Writes the changed values and clears their marks. */
    public void packDirty(FriendlyByteBuf buffer) {
        for (DataItem<?> item : this.items.values())
            if (item.dirty) {
                item.write(buffer);
                item.dirty = false;
            }
        // Ids and this end mark are var-ints here, so -1 takes five bytes; the game writes each id
        // and a 255 end mark as single bytes.
        buffer.writeVarInt(-1);
        this.dirty = false;
    }

    /** Writes every value (for a client that sees the entity for the first time). */
    public void packAll(FriendlyByteBuf buffer) {
        // The game sends a new viewer only values that differ from their defaults; this stub
        // writes every value.
        for (DataItem<?> item : this.items.values())
            item.write(buffer);
        buffer.writeVarInt(-1);
    }

    /** Reads values written by packDirty or packAll into this (client) copy. */
    public void unpack(FriendlyByteBuf buffer) {
        for (int id = buffer.readVarInt(); id >= 0; id = buffer.readVarInt()) {
            int serializerId = buffer.readVarInt();
            DataItem<?> item = this.items.get(id);
            if (item == null || EntityDataSerializers.BY_ID.indexOf(item.accessor.serializer()) != serializerId)
                throw new IllegalStateException("Synced data id " + id + " does not match this entity");
            item.read(buffer);
        }
    }

    private static final class DataItem<T> {
        private final EntityDataAccessor<T> accessor;
        private T value;
        private boolean dirty;

        private DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }

        private void write(FriendlyByteBuf buffer) {
            buffer.writeVarInt(this.accessor.id());
            buffer.writeVarInt(EntityDataSerializers.BY_ID.indexOf(this.accessor.serializer()));
            this.accessor.serializer().codec().encode(buffer, this.value);
        }

        private void read(FriendlyByteBuf buffer) {
            this.value = this.accessor.serializer().codec().decode(buffer);
        }
    }

    public static class Builder {
        private final Map<Integer, DataItem<?>> items = new TreeMap<>();

        public Builder(Object entity) {
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (this.items.containsKey(accessor.id()))
                throw new IllegalArgumentException("Duplicate synced data id " + accessor.id());
            this.items.put(accessor.id(), new DataItem<>(accessor, value));
            return this;
        }

        /**
         * The game fails here if any id from 0 up to the highest is undefined; this stub accepts
         * gaps.
         */
        public SynchedEntityData build() {
            return new SynchedEntityData(this.items);
        }
    }
}
