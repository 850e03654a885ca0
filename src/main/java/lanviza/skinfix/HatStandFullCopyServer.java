/*
 * Matches the player's three Simple Hat accessory slots and 36 main inventory slots to the layout
 * shown on a hat stand, either for all slots or for one. Each request is checked against the open
 * accessories menu, distance and interaction rights, then the stand's adjustments are copied into
 * the player's stored set and broadcast before items are rearranged. Rearranging takes a snapshot
 * of live stacks and detached copies, asks HatSlotLayoutMatcher for a plan, verifies it holds the
 * same stacks, and writes only changed slots. A failed write is rolled back from the snapshot, or,
 * as a last resort, missing hats are returned to the inventory or dropped.
 */
package lanviza.skinfix;

import com.mojang.logging.LogUtils;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.impl.ExpandedSimpleContainer;
import io.wispforest.accessories.menu.variants.AccessoriesMenuBase;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

import lanviza.HatSlotAdjustmentSet;
import lanviza.HatStandAdjustmentStorage;
import lanviza.HatStandSupport;
import lanviza.api.HatStandMatchExtensions;

public final class HatStandFullCopyServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String SLOT_NAME = "simplehat";
    /**
     * Hat accessory slots handled per player; containers holding fewer are skipped as unsafe, and
     * plans must have exactly this many entries.
     */
    private static final int SIMPLE_HAT_SLOTS = 3;
    /**
     * Only indexes 0 to 35 of the player inventory are read or written here, and plans must have
     * exactly this many inventory entries.
     */
    private static final int MAIN_INVENTORY_SLOTS = 36;

    private HatStandFullCopyServer() {
    }

    /**
     * Full match: the stand's whole adjustment set replaces the player's stored set before any
     * items move, so the adjustments stay applied even when matching then returns NO_MATCH or
     * SKIPPED_UNSAFE.
     */
    public static void handle(ServerPlayer player, HatStandFullCopyPayload payload) {
        HatDisplay stand = validTarget(player, payload.entityId());
        if (stand == null) {
            sendFull(player, HatStandFullCopyResultPayload.Result.REJECTED);
            return;
        }

        HatSlotAdjustmentSet standAdjustments = HatStandAdjustmentStorage.get(stand).copy();
        HatSlotAdjustmentServerStore.updateAndBroadcast(player, standAdjustments);
        // -1 selects the all-slots plan in execute.
        sendFull(player, execute(player, stand, -1));
    }

    /**
     * Single-slot match: the index must be 0 to 2, and the player must already have a stored set
     * because only this slot's values in it are overwritten from the stand. Each failed check
     * replies REJECTED for the requested index.
     */
    public static void handleSingle(ServerPlayer player, HatStandSlotMatchPayload payload) {
        HatDisplay stand = validTarget(player, payload.entityId());
        int slotIndex = payload.slotIndex();
        if (stand == null || slotIndex < 0 || slotIndex >= SIMPLE_HAT_SLOTS) {
            sendSingle(player, slotIndex, HatStandFullCopyResultPayload.Result.REJECTED);
            return;
        }

        if (!HatSlotAdjustmentServerStore.has(player)) {
            sendSingle(player, slotIndex, HatStandFullCopyResultPayload.Result.REJECTED);
            return;
        }

        HatSlotAdjustmentSet playerAdjustments = HatSlotAdjustmentServerStore.adjustmentsFor(player);
        HatSlotAdjustmentSet standAdjustments = HatStandAdjustmentStorage.get(stand);
        // Changes the player's stored set in place, then the same object is broadcast and the
        // items are matched.
        copySlot(standAdjustments, playerAdjustments, slotIndex);
        HatSlotAdjustmentServerStore.updateAndBroadcast(player, playerAdjustments);
        sendSingle(player, slotIndex, execute(player, stand, slotIndex));
    }

    /**
     * Picks the outcome. An extension hook may answer MATCHED or NO_MATCH first; any other
     * extension result falls through to the built-in matcher. The checks run in this order:
     * missing container, unsafe plan, empty reference, zero matches, layout already in place (no
     * write), then commit. MATCHED_INVENTORY replaces MATCHED whenever the plan's inventory match
     * count is above zero.
     */
    private static HatStandFullCopyResultPayload.Result execute(ServerPlayer player, HatDisplay stand, int singleSlot) {
        HatStandMatchExtensions.Result extension = HatStandMatchExtensions.match(player, stand, singleSlot);
        if (extension == HatStandMatchExtensions.Result.MATCHED)
            return HatStandFullCopyResultPayload.Result.MATCHED;
        if (extension == HatStandMatchExtensions.Result.NO_MATCH)
            return HatStandFullCopyResultPayload.Result.NO_MATCH;

        AccessoriesContainer accessoryContainer = playerContainer(player);
        if (accessoryContainer == null || accessoryContainer.getSize() < SIMPLE_HAT_SLOTS)
            return HatStandFullCopyResultPayload.Result.SKIPPED_UNSAFE;

        ExpandedSimpleContainer equipment = accessoryContainer.getAccessories();
        if (equipment == null || equipment.getContainerSize() < SIMPLE_HAT_SLOTS)
            return HatStandFullCopyResultPayload.Result.SKIPPED_UNSAFE;

        // Taken before planning so commit can prove the live slots have not changed since the plan
        // was built.
        Snapshot snapshot = snapshot(equipment, player.getInventory());
        // The matcher gets its own list rather than the one renderStacks returned.
        List<ItemStack> standSlots = new ArrayList<>(HatStandSupport.renderStacks(stand));
        HatSlotLayoutMatcher.MatchPlan plan = singleSlot >= 0
                ? HatSlotLayoutMatcher.matchSingle(standSlots, snapshot.equipment(), snapshot.inventory(), singleSlot)
                : HatSlotLayoutMatcher.matchAll(standSlots, snapshot.equipment(), snapshot.inventory());
        // The plan must mark itself safe and hold exactly the snapshot's stacks, by item,
        // components and count, only rearranged, so a plan cannot add or remove items.
        if (!plan.safe() || !validPlan(snapshot, plan))
            return HatStandFullCopyResultPayload.Result.SKIPPED_UNSAFE;
        if (plan.emptyReference())
            return HatStandFullCopyResultPayload.Result.EMPTY_REFERENCE;
        if (plan.matchedCount() == 0)
            return HatStandFullCopyResultPayload.Result.NO_MATCH;
        // When the plan equals the current layout nothing is written, yet the result is still
        // reported as a match.
        if (sameLayout(snapshot, plan))
            return plan.inventoryMatchCount() > 0 ? HatStandFullCopyResultPayload.Result.MATCHED_INVENTORY : HatStandFullCopyResultPayload.Result.MATCHED;

        CommitResult commit = commit(player, accessoryContainer, snapshot, plan);
        if (commit == CommitResult.SUCCESS)
            return plan.inventoryMatchCount() > 0 ? HatStandFullCopyResultPayload.Result.MATCHED_INVENTORY : HatStandFullCopyResultPayload.Result.MATCHED;
        if (commit == CommitResult.FALLBACK_DROPPED)
            return HatStandFullCopyResultPayload.Result.FALLBACK_DROPPED;
        return HatStandFullCopyResultPayload.Result.SKIPPED_UNSAFE;
    }

    /**
     * Returns the stand only when the player's open menu is an accessories menu targeting this
     * same entity, the player is within 8 blocks (64 is the squared distance), the menu is still
     * valid and the level allows interaction at the stand's position; otherwise null.
     */
    private static HatDisplay validTarget(ServerPlayer player, int entityId) {
        AbstractContainerMenu abstractMenu = player.containerMenu;
        if (!(abstractMenu instanceof AccessoriesMenuBase))
            return null;
        AccessoriesMenuBase menu = (AccessoriesMenuBase) abstractMenu;
        if (!(menu.targetEntity() instanceof HatDisplay stand))
            return null;
        return stand.getId() == entityId
                && player.distanceToSqr(stand) <= 64.0D
                && menu.stillValid(player)
                && stand.level().mayInteract(player, stand.blockPosition())
                ? stand
                : null;
    }

    /**
     * Null when the player has no accessories capability or no container under the simplehat slot
     * name.
     */
    private static AccessoriesContainer playerContainer(ServerPlayer player) {
        AccessoriesCapability capability = AccessoriesCapability.get(player);
        return capability == null ? null : capability.getContainers().get(SLOT_NAME);
    }

    /**
     * Holds both the stacks returned by the containers and copies of them; the copies serve as
     * proof lists, since an ItemStack object can be changed after it was read.
     */
    private static Snapshot snapshot(ExpandedSimpleContainer equipment, Inventory inventory) {
        List<ItemStack> equipmentRefs = readEquipment(equipment);
        List<ItemStack> inventoryRefs = readInventory(inventory);
        return new Snapshot(equipmentRefs, inventoryRefs, copies(equipmentRefs), copies(inventoryRefs));
    }

    private static List<ItemStack> readEquipment(ExpandedSimpleContainer container) {
        List<ItemStack> result = new ArrayList<>(SIMPLE_HAT_SLOTS);
        for (int index = 0; index < SIMPLE_HAT_SLOTS; index++)
            result.add(container.getItem(index));
        return result;
    }

    private static List<ItemStack> readInventory(Inventory inventory) {
        List<ItemStack> result = new ArrayList<>(MAIN_INVENTORY_SLOTS);
        for (int index = 0; index < MAIN_INVENTORY_SLOTS; index++)
            result.add(inventory.getItem(index));
        return result;
    }

    private static List<ItemStack> copies(List<ItemStack> source) {
        List<ItemStack> result = new ArrayList<>(source.size());
        for (ItemStack stack : source)
            result.add(stack.copy());
        return result;
    }

    /**
     * Writes the plan to the live slots. It first confirms the slots still equal the proof copies,
     * then clears every changed slot in both containers before writing any, so a stack moved from
     * slot A to slot B is not erased by clearing A after B was written. Success needs a read-back
     * that equals the plan exactly; a mismatch or runtime exception falls through to restore, then
     * to the drop fallback.
     */
    private static CommitResult commit(ServerPlayer player, AccessoriesContainer accessoryContainer, Snapshot snapshot, HatSlotLayoutMatcher.MatchPlan plan) {
        ExpandedSimpleContainer equipment = accessoryContainer.getAccessories();
        Inventory inventory = player.getInventory();
        if (!sameLiveSnapshot(equipment, inventory, snapshot))
            return CommitResult.FAILED;

        // Only indexes whose stack differs from the proof are cleared and rewritten; swapping hats
        // between equipment slots 0 and 2 touches just those two indexes.
        List<Integer> changedEquipment = changedSlots(snapshot.equipmentProof(), plan.equipment());
        List<Integer> changedInventory = changedSlots(snapshot.inventoryProof(), plan.inventory());
        try {
            clearEquipment(equipment, changedEquipment);
            clearInventory(inventory, changedInventory);
            writeEquipment(equipment, changedEquipment, plan.equipment());
            writeInventory(inventory, changedInventory, plan.inventory());
            accessoryContainer.markChanged();
            inventory.setChanged();
            if (sameLayout(equipment, inventory, plan))
                return CommitResult.SUCCESS;
        } catch (RuntimeException e) {
            LOGGER.warn("Simple Hat matching write failed for {}; attempting rollback", player.getGameProfile().getName(), e);
        }

        // A successful rollback still returns FAILED, which execute reports as SKIPPED_UNSAFE.
        if (restore(equipment, inventory, accessoryContainer, snapshot)) {
            LOGGER.warn("Simple Hat matching rolled back safely for {}", player.getGameProfile().getName());
            return CommitResult.FAILED;
        }
        if (dropOnlyWhenProvablySafe(player, equipment, inventory, accessoryContainer, snapshot)) {
            LOGGER.error("Simple Hat matching could not be restored for {}; safely recovered affected hats", player.getGameProfile().getName());
            return CommitResult.FALLBACK_DROPPED;
        }
        LOGGER.error("Simple Hat matching could not be restored for {}; no drop was attempted because item safety could not be proven", player.getGameProfile().getName());
        return CommitResult.FAILED;
    }

    /**
     * Rewrites all 3 equipment and 36 inventory slots from the snapshot's stacks and reports
     * success only if the live slots then equal the proof copies; any runtime exception gives
     * false.
     */
    private static boolean restore(ExpandedSimpleContainer equipment, Inventory inventory, AccessoriesContainer accessoryContainer, Snapshot snapshot) {
        try {
            List<Integer> allEquipment = allIndexes(SIMPLE_HAT_SLOTS);
            List<Integer> allInventory = allIndexes(MAIN_INVENTORY_SLOTS);
            clearEquipment(equipment, allEquipment);
            clearInventory(inventory, allInventory);
            writeEquipment(equipment, allEquipment, snapshot.equipment());
            writeInventory(inventory, allInventory, snapshot.inventory());
            accessoryContainer.markChanged();
            inventory.setChanged();
            return sameLiveSnapshot(equipment, inventory, snapshot);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Fallback after a failed rollback. It finds snapshot stacks no longer present anywhere and
     * gives up unless each one is a Simple Hat. It places them into empty main inventory slots and
     * drops whatever is still missing. It returns false when nothing was missing, and true only
     * when every still-missing stack came back as an item entity holding an identical stack.
     */
    private static boolean dropOnlyWhenProvablySafe(ServerPlayer player, ExpandedSimpleContainer equipment, Inventory inventory, AccessoriesContainer accessoryContainer, Snapshot snapshot) {
        List<ItemStack> missing = missingStacks(snapshot, equipment, inventory);
        if (missing.isEmpty())
            return false;
        for (ItemStack stack : missing)
            if (!stack.isEmpty() && !HatStandSupport.isSimpleHat(stack))
                return false;

        for (ItemStack stack : missing) {
            // Rescanned for each stack because the previous placement filled a slot; when no empty
            // slot remains, the rest are left for the drop step.
            int empty = firstEmptyInventory(inventory);
            if (empty < 0)
                break;
            inventory.setItem(empty, stack);
        }
        inventory.setChanged();
        accessoryContainer.markChanged();

        // Recomputed after placement so that only stacks still absent are dropped.
        List<ItemStack> remaining = missingStacks(snapshot, equipment, inventory);
        int dropped = 0;
        for (ItemStack stack : remaining) {
            // Stops without dropping when an identical stack sits in any slot, even one already
            // paired with another snapshot stack.
            if (stack.isEmpty() || containsStack(equipment, inventory, stack))
                return false;
            try {
                ItemEntity itemEntity = player.drop(stack, false);
                if (itemEntity == null || !sameStack(itemEntity.getItem(), stack))
                    return false;
                dropped++;
            } catch (RuntimeException e) {
                return false;
            }
        }
        // If placement returned every stack, remaining is empty and 0 == 0 gives true.
        return dropped == remaining.size();
    }

    /**
     * Returns the snapshot's reference stacks minus the current live stacks, counted as a
     * multiset. Each non-empty snapshot stack claims the first unclaimed live stack with the same
     * item, components and count. For example, two identical hats in the snapshot with only one
     * left live puts one hat in the result.
     */
    private static List<ItemStack> missingStacks(Snapshot snapshot, ExpandedSimpleContainer equipment, Inventory inventory) {
        List<ItemStack> current = new ArrayList<>();
        current.addAll(readEquipment(equipment));
        current.addAll(readInventory(inventory));
        boolean[] consumed = new boolean[current.size()];
        List<ItemStack> missing = new ArrayList<>();
        List<ItemStack> original = new ArrayList<>();
        original.addAll(snapshot.equipment());
        original.addAll(snapshot.inventory());
        for (ItemStack originalStack : original) {
            if (originalStack.isEmpty())
                continue;
            boolean found = false;
            for (int index = 0; index < current.size(); index++) {
                if (consumed[index] || !sameStack(originalStack, current.get(index)))
                    continue;
                consumed[index] = true;
                found = true;
                break;
            }
            if (!found)
                missing.add(originalStack);
        }
        return missing;
    }

    private static boolean containsStack(ExpandedSimpleContainer equipment, Inventory inventory, ItemStack target) {
        for (ItemStack stack : readEquipment(equipment))
            if (sameStack(stack, target))
                return true;
        for (ItemStack stack : readInventory(inventory))
            if (sameStack(stack, target))
                return true;
        return false;
    }

    /**
     * Returns -1 when all 36 main slots hold something.
     */
    private static int firstEmptyInventory(Inventory inventory) {
        for (int index = 0; index < MAIN_INVENTORY_SLOTS; index++)
            if (inventory.getItem(index).isEmpty())
                return index;
        return -1;
    }

    private static void clearEquipment(ExpandedSimpleContainer container, List<Integer> indexes) {
        for (int index : indexes)
            container.setItem(index, ItemStack.EMPTY);
    }

    private static void clearInventory(Inventory inventory, List<Integer> indexes) {
        for (int index : indexes)
            inventory.setItem(index, ItemStack.EMPTY);
    }

    /**
     * values is indexed by slot number, not by position in indexes, so it must be a full-length
     * slot list such as a plan or snapshot list.
     */
    private static void writeEquipment(ExpandedSimpleContainer container, List<Integer> indexes, List<ItemStack> values) {
        for (int index : indexes)
            container.setItem(index, values.get(index));
    }

    private static void writeInventory(Inventory inventory, List<Integer> indexes, List<ItemStack> values) {
        for (int index : indexes)
            inventory.setItem(index, values.get(index));
    }

    /**
     * Reads after at every index of before; validPlan has already made both plan lists exactly the
     * size of the proof lists.
     */
    private static List<Integer> changedSlots(List<ItemStack> before, List<ItemStack> after) {
        List<Integer> result = new ArrayList<>();
        for (int index = 0; index < before.size(); index++)
            if (!sameStack(before.get(index), after.get(index)))
                result.add(index);
        return result;
    }

    private static List<Integer> allIndexes(int size) {
        List<Integer> result = new ArrayList<>(size);
        for (int index = 0; index < size; index++)
            result.add(index);
        return result;
    }

    private static boolean sameLiveSnapshot(ExpandedSimpleContainer equipment, Inventory inventory, Snapshot snapshot) {
        return sameLists(snapshot.equipmentProof(), readEquipment(equipment))
                && sameLists(snapshot.inventoryProof(), readInventory(inventory));
    }

    /**
     * Compares the plan with the proof copies taken before planning, without reading the live
     * slots.
     */
    private static boolean sameLayout(Snapshot snapshot, HatSlotLayoutMatcher.MatchPlan plan) {
        return sameLists(plan.equipment(), snapshot.equipmentProof())
                && sameLists(plan.inventory(), snapshot.inventoryProof());
    }

    /**
     * Sizes must be exactly 3 and 36 before the multiset check is trusted, because later steps
     * index the plan lists by slot number.
     */
    private static boolean validPlan(Snapshot snapshot, HatSlotLayoutMatcher.MatchPlan plan) {
        return plan.equipment().size() == SIMPLE_HAT_SLOTS
                && plan.inventory().size() == MAIN_INVENTORY_SLOTS
                && HatSlotLayoutMatcher.sameMultiset(
                concat(snapshot.equipmentProof(), snapshot.inventoryProof()),
                concat(plan.equipment(), plan.inventory()));
    }

    /**
     * Compares the plan with what the live containers hold now, used to confirm a commit.
     */
    private static boolean sameLayout(ExpandedSimpleContainer equipment, Inventory inventory, HatSlotLayoutMatcher.MatchPlan plan) {
        return sameLists(plan.equipment(), readEquipment(equipment))
                && sameLists(plan.inventory(), readInventory(inventory));
    }

    private static boolean sameLists(List<ItemStack> expected, List<ItemStack> actual) {
        if (expected.size() != actual.size())
            return false;
        for (int index = 0; index < expected.size(); index++)
            if (!sameStack(expected.get(index), actual.get(index)))
                return false;
        return true;
    }

    private static List<ItemStack> concat(List<ItemStack> first, List<ItemStack> second) {
        List<ItemStack> result = new ArrayList<>(first.size() + second.size());
        result.addAll(first);
        result.addAll(second);
        return result;
    }

    /**
     * Compares by item, data components and count rather than by object identity, so two empty
     * stacks count as equal.
     */
    private static boolean sameStack(ItemStack first, ItemStack second) {
        return ItemStack.isSameItemSameComponents(first, second) && first.getCount() == second.getCount();
    }

    /**
     * Overwrites every numeric field and the particles flag of one slot in target from source,
     * then runs clampAll on the whole target set.
     */
    private static void copySlot(HatSlotAdjustmentSet source, HatSlotAdjustmentSet target, int slotIndex) {
        for (int fieldIndex = 0; fieldIndex < HatSlotAdjustmentSet.FIELD_COUNT; fieldIndex++)
            target.set(slotIndex, fieldIndex, source.get(slotIndex, fieldIndex));
        target.setParticlesEnabled(slotIndex, source.particlesEnabled(slotIndex));
        target.clampAll();
    }

    /**
     * REJECTED replies carry no adjustments; every other result includes the player's current
     * stored set.
     */
    private static void sendFull(ServerPlayer player, HatStandFullCopyResultPayload.Result result) {
        HatSlotAdjustmentSet adjustments = result == HatStandFullCopyResultPayload.Result.REJECTED ? null : HatSlotAdjustmentServerStore.adjustmentsFor(player);
        PacketDistributor.sendToPlayer(player, new HatStandFullCopyResultPayload(result, adjustments));
    }

    private static void sendSingle(ServerPlayer player, int slotIndex, HatStandFullCopyResultPayload.Result result) {
        HatSlotAdjustmentSet adjustments = result == HatStandFullCopyResultPayload.Result.REJECTED ? null : HatSlotAdjustmentServerStore.adjustmentsFor(player);
        PacketDistributor.sendToPlayer(player, new HatStandSlotMatchResultPayload(slotIndex, result, adjustments));
    }

    /**
     * FAILED covers both a stale snapshot and a successful rollback; execute maps it to
     * SKIPPED_UNSAFE.
     */
    private enum CommitResult {
        SUCCESS,
        FAILED,
        FALLBACK_DROPPED
    }

    // Live stack references plus detached copies used to prove nothing changed before and after a write.
    private record Snapshot(List<ItemStack> equipment, List<ItemStack> inventory, List<ItemStack> equipmentProof, List<ItemStack> inventoryProof) {
    }
}
