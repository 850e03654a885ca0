// Stand-in for Accessories' AccessoriesAPI, written from this project's callers (stub host).
package io.wispforest.accessories.api;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.wispforest.accessories.api.slot.SlotType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Slot rules: named predicates a slot type lists as its validators. */
public class AccessoriesAPI {
    public interface SlotPredicate {
        boolean test(Level level, SlotType slotType, int slot, ItemStack stack);
    }

    private static final Map<ResourceLocation, SlotPredicate> PREDICATES = new ConcurrentHashMap<>();

    static {
        registerPredicate(ResourceLocation.fromNamespaceAndPath("accessories", "all"), (level, slotType, slot, stack) -> true);
    }

    public static void registerPredicate(ResourceLocation id, SlotPredicate predicate) {
        PREDICATES.put(id, predicate);
    }

    /** Whether the stack may go into the given slot of the entity's container of that slot type. */
    public static boolean canInsertIntoSlot(LivingEntity entity, SlotType slotType, int slot, ItemStack stack) {
        return getPredicateResults(slotType.validators(), entity.level(), slotType, slot, stack);
    }

    /** True when at least one of the named predicates admits the stack; unknown names admit nothing. */
    public static boolean getPredicateResults(Set<ResourceLocation> predicates, Level level, SlotType slotType, int slot, ItemStack stack) {
        for (ResourceLocation id : predicates) {
            SlotPredicate predicate = PREDICATES.get(id);
            if (predicate != null && predicate.test(level, slotType, slot, stack))
                return true;
        }
        return false;
    }
}
