// Stand-in for Minecraft's ItemStack: an item, a count and components, written from this
// project's callers (stub host).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this(item, count, new HashMap<>());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return this == EMPTY || this.item == null || this.count <= 0;
    }

    public Item getItem() {
        // Gives null for an empty stack, unlike Minecraft, which gives the air item.
        return this.isEmpty() ? null : this.item;
    }

    public boolean is(Item item) {
        return !this.isEmpty() && this.item == item;
    }

    public int getCount() {
        return this.isEmpty() ? 0 : this.count;
    }

    public void setCount(int count) {
        if (this != EMPTY)
            this.count = count;
    }

    public void grow(int amount) {
        this.setCount(this.count + amount);
    }

    public void shrink(int amount) {
        this.grow(-amount);
    }

    public int getMaxStackSize() {
        return this.isEmpty() ? 64 : this.item.getMaxStackSize();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) this.components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY)
            return null;
        return (T) (value == null ? this.components.remove(type) : this.components.put(type, value));
    }

    public boolean has(DataComponentType<?> type) {
        return this.components.containsKey(type);
    }

    public ItemStack copy() {
        return this.isEmpty() ? EMPTY : new ItemStack(this.item, this.count, new HashMap<>(this.components));
    }

    public ItemStack copyWithCount(int count) {
        ItemStack copy = this.copy();
        copy.setCount(count);
        return copy;
    }

    public Component getHoverName() {
        // Ignores any custom-name component, unlike Minecraft, which shows that name in place of
        // the item's own.
        return this.isEmpty() ? Component.translatable("block.minecraft.air") : this.item.getName(this);
    }

    /** The stack as NBT: the item's id, the count and the components. */
    public Tag save(HolderLookup.Provider registries) {
        if (this.isEmpty())
            throw new IllegalStateException("Cannot save an empty stack");
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this.item);
        if (id == null)
            throw new IllegalStateException("Cannot save an unregistered item " + this.item);
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id.toString());
        tag.putInt("count", this.count);
        CompoundTag components = new CompoundTag();
        for (DataComponentType<?> type : DataComponents.ALL)
            this.saveComponent(type, components);
        if (!components.getAllKeys().isEmpty())
            tag.put("components", components);
        return tag;
    }

    private <T> void saveComponent(DataComponentType<T> type, CompoundTag components) {
        T value = this.get(type);
        if (value != null)
            type.codec().encodeStart(NbtOps.INSTANCE, value).result().ifPresent(tag -> components.put(type.name(), tag));
    }

    /** Reads what save wrote; an unknown item or a bad tag gives the empty stack. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (!tag.contains("id"))
            return EMPTY;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id")));
        if (item == null)
            return EMPTY;
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        CompoundTag components = tag.getCompound("components");
        for (DataComponentType<?> type : DataComponents.ALL)
            stack.loadComponent(type, components);
        return stack;
    }

    private <T> void loadComponent(DataComponentType<T> type, CompoundTag components) {
        if (components.contains(type.name()))
            type.codec().parse(NbtOps.INSTANCE, components.get(type.name())).result().ifPresent(value -> this.set(type, value));
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (first.isEmpty() || second.isEmpty())
            return first.isEmpty() && second.isEmpty();
        return first.item == second.item && first.components.equals(second.components);
    }

    public static boolean matches(ItemStack first, ItemStack second) {
        return isSameItemSameComponents(first, second) && first.getCount() == second.getCount();
    }

    @Override
    public String toString() {
        return this.getCount() + " " + (this.isEmpty() ? "air" : this.item) + (this.components.isEmpty() ? "" : " " + this.components);
    }
}
