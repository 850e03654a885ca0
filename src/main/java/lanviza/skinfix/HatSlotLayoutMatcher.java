/*
 * Plans how to rearrange a player's three equipped hat slots and 36-slot main inventory so the
 * equipped hats mirror a three-slot hat stand; it only returns lists and applies nothing. matchAll
 * fills all three slots through greedy passes of falling strictness, then re-seats leftover
 * equipped hats and spills any remainder into inventory slots freed by hats pulled out.
 * matchSingle handles one slot by a swap. Invalid sizes, a non-hat in an equipped slot, or a plan
 * that would not keep exactly the same stacks all yield an unsafe plan holding copies of the
 * original lists.
 */
package lanviza.skinfix;

import fonnymunkey.simplehats.common.item.HatItemDyeable;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;

import lanviza.HatStandSupport;

public final class HatSlotLayoutMatcher {
    /**
     * The inventory list must have exactly this many entries; validInputs rejects any other size.
     */
    private static final int MAIN_INVENTORY_SLOTS = 36;

    private HatSlotLayoutMatcher() {
    }

    public static MatchPlan matchAll(List<ItemStack> standSlots, List<ItemStack> playerEquipment, List<ItemStack> playerInventory) {
        if (!validInputs(standSlots, playerEquipment, playerInventory) || hasForeignEquippedStack(playerEquipment)) {
            return MatchPlan.unsafe(playerEquipment, playerInventory);
        }

        // Starts empty and is filled from targets, then from leftover equipped hats.
        List<ItemStack> targetEquipment = emptySlots(3);
        Candidate[] equipment = candidates(playerEquipment, SourceType.EQUIPPED);
        Candidate[] inventory = candidates(playerInventory, SourceType.INVENTORY);
        Candidate[] targets = new Candidate[3];
        // Indexed by candidate id: equipment ids 0 to 2, inventory ids 3 to 38, so one array
        // covers both sources.
        boolean[] used = new boolean[equipment.length + inventory.length];
        int matched = 0;
        int inventoryMatched = 0;

        // Passes run strictest first: exact in the same slot, exact in any slot, base item in the
        // same slot, base item in any slot. A slot filled by an earlier pass is skipped by later
        // ones.
        matched += assignStandTargets(standSlots, equipment, targets, used, MatchKind.EXACT, true);
        matched += assignStandTargets(standSlots, equipment, targets, used, MatchKind.EXACT, false);
        matched += assignStandTargets(standSlots, equipment, targets, used, MatchKind.BASE, true);
        matched += assignStandTargets(standSlots, equipment, targets, used, MatchKind.BASE, false);
        // Inventory is searched only after every equipped option, so a hat is pulled from
        // inventory only when no unused equipped hat fits that stand slot.
        int inventoryExact = assignStandTargets(standSlots, inventory, targets, used, MatchKind.EXACT, false);
        matched += inventoryExact;
        inventoryMatched += inventoryExact;
        int inventoryBase = assignStandTargets(standSlots, inventory, targets, used, MatchKind.BASE, false);
        matched += inventoryBase;
        inventoryMatched += inventoryBase;

        // Stand slots no pass could fill stay empty here for now.
        for (int i = 0; i < targets.length; i++) {
            Candidate target = targets[i];
            if (target != null) {
                targetEquipment.set(i, target.stack());
            }
        }

        // Marks equipped stacks that already have a place as a stand match.
        boolean[] equipmentPlaced = new boolean[equipment.length];
        for (Candidate target : targets) {
            if (target != null && target.type() == SourceType.EQUIPPED) {
                equipmentPlaced[target.index()] = true;
            }
        }
        // An unmatched equipped hat keeps its own slot if that slot is still empty in the plan.
        for (int i = 0; i < equipment.length; i++) {
            if (!used[equipment[i].id()] && !equipmentPlaced[i] && !equipment[i].stack().isEmpty() && targetEquipment.get(i).isEmpty()) {
                targetEquipment.set(i, equipment[i].stack());
                equipmentPlaced[i] = true;
            }
        }
        // Otherwise it takes the first empty slot. Example: A sits in slot 1 and B in slot 0, the
        // stand wants only A in slot 0; A goes to slot 0, B's slot is taken, so firstEmpty gives 1
        // and B moves to slot 1.
        for (int i = 0; i < equipment.length; i++) {
            if (!used[equipment[i].id()] && !equipmentPlaced[i] && !equipment[i].stack().isEmpty()) {
                int empty = firstEmpty(targetEquipment);
                if (empty >= 0) {
                    targetEquipment.set(empty, equipment[i].stack());
                    equipmentPlaced[i] = true;
                }
            }
        }

        // Copy so the caller's inventory list is not modified.
        List<ItemStack> targetInventory = new ArrayList<>(playerInventory);
        List<Integer> freedInventorySlots = new ArrayList<>();
        // Inventory hats moved into equipment leave their slots empty; those slots, in inventory
        // order, are the only room used for displaced equipped hats.
        for (Candidate candidate : inventory) {
            if (used[candidate.id()]) {
                targetInventory.set(candidate.index(), ItemStack.EMPTY);
                freedInventorySlots.add(candidate.index());
            }
        }
        // Equipped hats still without a place fill freed slots in order; with more leftovers than
        // freed slots the plan is unsafe rather than overwriting an occupied slot.
        int fallbackInventorySlot = 0;
        for (int i = 0; i < equipment.length; i++) {
            if (!equipment[i].stack().isEmpty() && !equipmentPlaced[i]) {
                if (fallbackInventorySlot >= freedInventorySlots.size()) {
                    return MatchPlan.unsafe(playerEquipment, playerInventory);
                }
                targetInventory.set(freedInventorySlots.get(fallbackInventorySlot++), equipment[i].stack());
                equipmentPlaced[i] = true;
            }
        }

        // Every non-empty equipped stack must end up somewhere in the plan.
        if (!allEquippedPlaced(equipment, equipmentPlaced)) {
            return MatchPlan.unsafe(playerEquipment, playerInventory);
        }

        // Final check that the plan only moves stacks: same items, components and counts before
        // and after, order ignored.
        List<ItemStack> beforeAll = concat(playerEquipment, playerInventory);
        List<ItemStack> afterAll = concat(targetEquipment, targetInventory);
        if (!sameMultiset(beforeAll, afterAll)) {
            return MatchPlan.unsafe(playerEquipment, playerInventory);
        }
        // matched counts all filled stand slots; inventoryMatched counts those filled from
        // inventory.
        return new MatchPlan(targetEquipment, targetInventory, matched, inventoryMatched, true, false);
    }

    /**
     * Changes only slotIndex and the one slot its hat comes from, leaving everything else as it
     * was.
     */
    public static MatchPlan matchSingle(List<ItemStack> standSlots, List<ItemStack> playerEquipment, List<ItemStack> playerInventory, int slotIndex) {
        if (!validInputs(standSlots, playerEquipment, playerInventory) || slotIndex < 0 || slotIndex >= 3 || hasForeignEquippedStack(playerEquipment)) {
            return MatchPlan.unsafe(playerEquipment, playerInventory);
        }

        List<ItemStack> targetEquipment = new ArrayList<>(playerEquipment);
        List<ItemStack> targetInventory = new ArrayList<>(playerInventory);
        ItemStack standStack = standSlots.get(slotIndex);
        // An empty stand slot yields an unchanged, safe plan flagged as emptyReference.
        if (standStack.isEmpty()) {
            return new MatchPlan(targetEquipment, targetInventory, 0, 0, true, true);
        }
        // The stand slot must hold a hat, and the current occupant must be empty or a hat so it
        // can be moved.
        if (!HatStandSupport.isSimpleHat(standStack) || !canReplace(playerEquipment.get(slotIndex))) {
            return MatchPlan.unsafe(playerEquipment, playerInventory);
        }

        // The current occupant, with id equal to its slot index as in candidates().
        Candidate fixed = candidate(SourceType.EQUIPPED, slotIndex, playerEquipment.get(slotIndex), slotIndex);
        // Search order: exact in place, exact in another equipped slot, base item in place, base
        // elsewhere in equipment, then exact and base in inventory; each search takes the first
        // match in list order.
        Candidate selected = choose(standStack, fixed, MatchKind.EXACT, true);
        if (selected == null) {
            selected = chooseEquipped(standStack, playerEquipment, slotIndex, MatchKind.EXACT);
        }
        if (selected == null) {
            selected = choose(standStack, fixed, MatchKind.BASE, true);
        }
        if (selected == null) {
            selected = chooseEquipped(standStack, playerEquipment, slotIndex, MatchKind.BASE);
        }
        if (selected == null) {
            selected = chooseInventory(standStack, playerInventory, MatchKind.EXACT);
        }
        if (selected == null) {
            selected = chooseInventory(standStack, playerInventory, MatchKind.BASE);
        }
        // No source matches: a safe plan with both lists unchanged and zero counts.
        if (selected == null) {
            return new MatchPlan(targetEquipment, targetInventory, 0, 0, true, false);
        }

        // Swap within equipment. Example: slotIndex 0, match found at index 2, so slot 0 gets that
        // hat and slot 2 gets slot 0's old stack. When the match is the occupant itself both
        // writes put the same stack back.
        if (selected.type() == SourceType.EQUIPPED) {
            ItemStack movedAway = playerEquipment.get(selected.index());
            ItemStack current = playerEquipment.get(slotIndex);
            if (!canReplace(movedAway)) {
                return MatchPlan.unsafe(playerEquipment, playerInventory);
            }
            targetEquipment.set(slotIndex, selected.stack());
            targetEquipment.set(selected.index(), current);
        } else {
            // The current equipped stack, which may be empty, takes the inventory slot the hat
            // came from.
            ItemStack current = playerEquipment.get(slotIndex);
            targetInventory.set(selected.index(), current);
            targetEquipment.set(slotIndex, selected.stack());
        }
        return new MatchPlan(targetEquipment, targetInventory, 1, selected.type() == SourceType.INVENTORY ? 1 : 0, true, false);
    }

    /**
     * One greedy pass: each non-empty, still unfilled stand slot takes the first unused candidate
     * in array order that matches, and the count of slots filled is returned.
     */
    private static int assignStandTargets(
            List<ItemStack> standSlots,
            Candidate[] candidates,
            Candidate[] targets,
            boolean[] used,
            MatchKind kind,
            boolean targetSameIndexOnly
    ) {
        int matched = 0;
        for (int i = 0; i < standSlots.size(); i++) {
            if (standSlots.get(i).isEmpty() || targets[i] != null) {
                continue;
            }
            for (Candidate candidate : candidates) {
                if (used[candidate.id()] || candidate.stack().isEmpty()) {
                    continue;
                }
                // The same-slot restriction applies only to equipped candidates; inventory passes
                // always pass false.
                if (targetSameIndexOnly && candidate.type() == SourceType.EQUIPPED && candidate.index() != i) {
                    continue;
                }
                if (matches(standSlots.get(i), candidate.stack(), kind)) {
                    targets[i] = candidate;
                    used[candidate.id()] = true;
                    matched++;
                    break;
                }
            }
        }
        return matched;
    }

    /**
     * Returns the candidate when no match is required or when it matches; a null candidate gives
     * null.
     */
    private static Candidate choose(ItemStack stand, Candidate candidate, MatchKind kind, boolean requireMatch) {
        if (candidate == null) {
            return null;
        }
        return !requireMatch || matches(stand, candidate.stack(), kind) ? candidate : null;
    }

    /**
     * Searches every equipped slot except excludedIndex; the id equals the slot index.
     */
    private static Candidate chooseEquipped(ItemStack stand, List<ItemStack> equipment, int excludedIndex, MatchKind kind) {
        for (int i = 0; i < equipment.size(); i++) {
            if (i != excludedIndex && matches(stand, equipment.get(i), kind)) {
                return candidate(SourceType.EQUIPPED, i, equipment.get(i), i);
            }
        }
        return null;
    }

    private static Candidate chooseInventory(ItemStack stand, List<ItemStack> inventory, MatchKind kind) {
        for (int i = 0; i < inventory.size(); i++) {
            if (matches(stand, inventory.get(i), kind)) {
                // Id offset by 3, consistent with the inventory ids built in candidates().
                return candidate(SourceType.INVENTORY, i, inventory.get(i), 3 + i);
            }
        }
        return null;
    }

    /**
     * Both stacks must be non-empty hats of the same item; BASE stops there, while EXACT also
     * needs equal model data and dye color.
     */
    private static boolean matches(ItemStack standStack, ItemStack playerStack, MatchKind kind) {
        if (standStack.isEmpty() || playerStack.isEmpty() || !HatStandSupport.isSimpleHat(standStack) || !HatStandSupport.isSimpleHat(playerStack)
                || standStack.getItem() != playerStack.getItem()) {
            return false;
        }
        if (kind == MatchKind.BASE) {
            return true;
        }
        return modelData(standStack) == modelData(playerStack) && dyeColor(standStack) == dyeColor(playerStack);
    }

    /**
     * A missing component reads as 0, so absent and explicit 0 compare equal.
     */
    private static int modelData(ItemStack stack) {
        CustomModelData modelData = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        return modelData == null ? 0 : modelData.value();
    }

    /**
     * Non-dyeable hats all report 0, so they never differ by color.
     */
    private static int dyeColor(ItemStack stack) {
        return stack.getItem() instanceof HatItemDyeable dyeable ? dyeable.getColor(stack) : 0;
    }

    private static Candidate[] candidates(List<ItemStack> stacks, SourceType type) {
        Candidate[] candidates = new Candidate[stacks.size()];
        // Ids run 0 to 2 for equipment and 3 to 38 for inventory, giving each stack a unique slot
        // in used.
        int base = type == SourceType.EQUIPPED ? 0 : 3;
        for (int i = 0; i < stacks.size(); i++) {
            candidates[i] = candidate(type, i, stacks.get(i), base + i);
        }
        return candidates;
    }

    private static Candidate candidate(SourceType type, int index, ItemStack stack, int id) {
        return new Candidate(type, index, id, stack);
    }

    private static boolean validInputs(List<ItemStack> standSlots, List<ItemStack> playerEquipment, List<ItemStack> playerInventory) {
        return standSlots != null
                && playerEquipment != null
                && playerInventory != null
                && standSlots.size() == 3
                && playerEquipment.size() == 3
                && playerInventory.size() == MAIN_INVENTORY_SLOTS;
    }

    /**
     * Any non-empty, non-hat item in an equipped slot makes both match methods refuse to plan.
     */
    private static boolean hasForeignEquippedStack(List<ItemStack> stacks) {
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty() && !HatStandSupport.isSimpleHat(stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty slot or a hat may be moved; any other item blocks the move.
     */
    private static boolean canReplace(ItemStack stack) {
        return stack.isEmpty() || HatStandSupport.isSimpleHat(stack);
    }

    private static boolean allEquippedPlaced(Candidate[] equipment, boolean[] placed) {
        for (int i = 0; i < equipment.length; i++) {
            if (!equipment[i].stack().isEmpty() && !placed[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns -1 when no slot is empty.
     */
    private static int firstEmpty(List<ItemStack> stacks) {
        for (int i = 0; i < stacks.size(); i++) {
            if (stacks.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    private static List<ItemStack> emptySlots(int size) {
        List<ItemStack> stacks = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            stacks.add(ItemStack.EMPTY);
        }
        return stacks;
    }

    private static List<ItemStack> concat(List<ItemStack> first, List<ItemStack> second) {
        List<ItemStack> stacks = new ArrayList<>(first.size() + second.size());
        stacks.addAll(first);
        stacks.addAll(second);
        return stacks;
    }

    /**
     * Pairs stacks one to one: each before stack takes the first unused after stack with the same
     * item, components and count. Example: A×1, B×2 against B×2, A×1 is true; A×2 against A×1 is
     * false.
     */
    public static boolean sameMultiset(List<ItemStack> before, List<ItemStack> after) {
        if (before.size() != after.size()) {
            return false;
        }
        boolean[] usedAfter = new boolean[after.size()];
        for (ItemStack beforeStack : before) {
            boolean found = false;
            for (int i = 0; i < after.size(); i++) {
                ItemStack afterStack = after.get(i);
                if (!usedAfter[i] && ItemStack.isSameItemSameComponents(beforeStack, afterStack) && beforeStack.getCount() == afterStack.getCount()) {
                    usedAfter[i] = true;
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Result of a match; safe false means the lists are the original contents and should not be
     * applied, and emptyReference is true only when matchSingle's stand slot was empty.
     */
    public record MatchPlan(
            List<ItemStack> equipment,
            List<ItemStack> inventory,
            int matchedCount,
            int inventoryMatchCount,
            boolean safe,
            boolean emptyReference
    ) {
        /**
         * Copies the given lists, and a null list becomes an empty immutable list.
         */
        private static MatchPlan unsafe(List<ItemStack> equipment, List<ItemStack> inventory) {
            return new MatchPlan(
                    equipment == null ? List.of() : new ArrayList<>(equipment),
                    inventory == null ? List.of() : new ArrayList<>(inventory),
                    0,
                    0,
                    false,
                    false
            );
        }
    }

    private enum SourceType {
        EQUIPPED,
        INVENTORY
    }

    private enum MatchKind {
        EXACT,
        BASE
    }

    /**
     * type and index locate the stack in its source list; id is unique across both lists and
     * indexes the used array.
     */
    private static final class Candidate {
        private final SourceType type;
        private final int index;
        private final int id;
        private final ItemStack stack;

        private Candidate(SourceType type, int index, int id, ItemStack stack) {
            this.type = type;
            this.index = index;
            this.id = id;
            this.stack = stack;
        }

        private SourceType type() {
            return this.type;
        }

        private int index() {
            return this.index;
        }

        private int id() {
            return this.id;
        }

        private ItemStack stack() {
            return this.stack;
        }
    }
}
