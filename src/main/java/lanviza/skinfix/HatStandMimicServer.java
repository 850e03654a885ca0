/*
 * Serves a player's request to copy worn hats onto the hat stand whose accessories menu they have
 * open. handle first checks the target and slot bounds, gives the mimic extensions a chance to
 * take over, and otherwise plans the transfers against snapshots of the player's hat slots, the
 * stand's slots, the inventory and the stand adjustments. The planned slot contents are written,
 * read back and compared, then stand adjustments are synced and displaced stand hats returned; a
 * runtime failure in that phase restores the snapshots and reports ROLLED_BACK. Each path that
 * returns normally sends one result payload.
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
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

import lanviza.HatSlotAdjustmentSet;
import lanviza.HatStandAdjustmentStorage;
import lanviza.HatStandSupport;
import lanviza.api.HatStandMimicExtensions;

public final class HatStandMimicServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Both containers must have at least this many slots; indices 0 to 2 are the only ones read,
     * written or accepted from a request.
     */
    private static final int SLOT_COUNT = 3;

    private HatStandMimicServer() {}

    /**
     * Slot bounds are checked only when all is false, because the all path ignores the request's
     * slot numbers and pairs each slot with itself.
     */
    public static void handle(ServerPlayer player, HatStandMimicPayload request) {
        HatDisplay target = validTarget(player, request.entityId());
        if (target == null
                || (!request.all() && !validSlot(request.sourceSlot()))
                || (!request.all() && !validSlot(request.destinationSlot()))) {
            send(player, request, HatStandMimicResultPayload.Result.REJECTED);
            return;
        }
        // An extension answering anything but PASS owns the request; its outcome is translated to
        // the wire result and the built-in transfer below never runs, with unlisted extension
        // results falling to REJECTED.
        HatStandMimicExtensions.Result extension = HatStandMimicExtensions.mimic(
                player, target, request.sourceSlot(), request.destinationSlot(), request.all());
        if (extension != HatStandMimicExtensions.Result.PASS) {
            HatStandMimicResultPayload.Result result = switch (extension) {
                case SUCCESS -> HatStandMimicResultPayload.Result.SUCCESS;
                case SUCCESS_DROPPED -> HatStandMimicResultPayload.Result.SUCCESS_DROPPED;
                case EMPTY_SOURCE -> HatStandMimicResultPayload.Result.EMPTY_SOURCE;
                case ROLLED_BACK -> HatStandMimicResultPayload.Result.ROLLED_BACK;
                default -> HatStandMimicResultPayload.Result.REJECTED;
            };
            send(player, request, result);
            return;
        }
        // Either side lacking the hat slot container, or holding fewer than three slots, is
        // rejected before any state is changed, so nothing needs restoring.
        AccessoriesContainer playerContainer = container(player);
        AccessoriesContainer standContainer = HatStandSupport.container(target);
        ExpandedSimpleContainer playerHats = playerContainer == null
                ? null : playerContainer.getAccessories();
        ExpandedSimpleContainer standHats = standContainer == null
                ? null : standContainer.getAccessories();
        if (playerHats == null || standHats == null
                || playerHats.getContainerSize() < SLOT_COUNT
                || standHats.getContainerSize() < SLOT_COUNT) {
            send(player, request, HatStandMimicResultPayload.Result.REJECTED);
            return;
        }

        // These snapshots are what the rollback path writes back; they are taken before the loop
        // below shrinks inventory stacks.
        List<ItemStack> playerBefore = read(playerHats);
        List<ItemStack> standBefore = read(standHats);
        List<ItemStack> inventoryBefore = new ArrayList<>();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            inventoryBefore.add(player.getInventory().getItem(slot).copy());
        }
        // Adjustments are edited on a copy so the before snapshot keeps the stand's original
        // values for the rollback's applyAndSync.
        HatSlotAdjustmentSet standAdjustmentsBefore = HatStandAdjustmentStorage.get(target).copy();
        HatSlotAdjustmentSet standAdjustmentsAfter = standAdjustmentsBefore.copy();
        HatSlotAdjustmentSet playerAdjustments = HatSlotAdjustmentServerStore.adjustmentsFor(player);
        // Stand hats displaced by the mimic; they are handed to the player only after the
        // container writes are verified.
        List<ItemStack> returned = new ArrayList<>();

        // With all set, all three slot pairs are listed, empty player slots included, so an empty
        // player slot clears the matching stand slot and returns its hat. Example: player {A,
        // empty, B} over stand {C, D, empty} leaves the stand holding A, empty, B and returns C
        // and D.
        List<int[]> transfers = new ArrayList<>();
        if (request.all()) {
            for (int slot = 0; slot < SLOT_COUNT; slot++) transfers.add(new int[]{slot, slot});
        } else {
            transfers.add(new int[]{request.sourceSlot(), request.destinationSlot()});
        }
        // The intended lists start as copies of the current slots and change only where a transfer
        // places a hat on the stand or takes one off the player.
        List<ItemStack> intendedPlayer = copies(playerBefore);
        List<ItemStack> intendedStand = copies(standBefore);
        for (int[] transfer : transfers) {
            int source = transfer[0];
            int destination = transfer[1];
            // Stacks come from the before snapshots, so in the all case every transfer compares
            // against the original contents, not the results of earlier transfers.
            ItemStack sourceStack = playerBefore.get(source);
            ItemStack destinationStack = standBefore.get(destination);
            // Any non-hat item on either side rejects the request; inventory shrinks made by
            // earlier transfers are restored from the snapshot.
            if ((!sourceStack.isEmpty() && !HatStandSupport.isSimpleHat(sourceStack))
                    || (!destinationStack.isEmpty() && !HatStandSupport.isSimpleHat(destinationStack))) {
                for (int slot = 0; slot < inventoryBefore.size(); slot++)
                    player.getInventory().setItem(slot, inventoryBefore.get(slot).copy());
                send(player, request, HatStandMimicResultPayload.Result.REJECTED);
                return;
            }
            if (!sourceStack.isEmpty() && sameStack(sourceStack, destinationStack)) {
                // The stand already holds the same hat; only the adjustment is copied and no
                // further copy is consumed.
                copyAdjustment(playerAdjustments, source, standAdjustmentsAfter, destination);
                continue;
            }
            // A differing stand hat is queued for return before being overwritten; an empty
            // destination queues nothing.
            if (!destinationStack.isEmpty()) returned.add(destinationStack.copy());
            ItemStack moved = sourceStack.copy();
            // A matching single hat from the player's inventory is preferred as the stand's copy;
            // when none exists, the worn stack itself moves to the stand and the player's slot is
            // emptied in the intended list.
            if (!sourceStack.isEmpty()) {
                ItemStack exact = takeExactFromInventory(player, sourceStack);
                if (exact != null) moved = exact;
                else intendedPlayer.set(source, ItemStack.EMPTY);
            }
            // The adjustment is copied even when the source slot is empty, so the destination slot
            // always takes the player's settings for that slot.
            intendedStand.set(destination, moved);
            copyAdjustment(playerAdjustments, source, standAdjustmentsAfter, destination);
        }

        // Writing, verification, adjustment sync and handing back displaced hats all run inside
        // this try, so a runtime failure in any of them reaches the rollback.
        try {
            write(playerHats, intendedPlayer);
            write(standHats, intendedStand);
            playerContainer.markChanged();
            standContainer.markChanged();
            // The containers are read back and compared by item, components and count; a mismatch
            // is turned into an exception so it takes the same rollback path as a real failure.
            if (!sameLists(read(playerHats), intendedPlayer) || !sameLists(read(standHats), intendedStand))
                throw new IllegalStateException("Accessories containers did not retain the mimic swap");
            HatStandAdjustmentServerSync.applyAndSync(target, standAdjustmentsAfter);
            // Each displaced hat goes into the inventory when it fits and is otherwise dropped at
            // the player.
            for (ItemStack stack : returned) {
                ItemStack give = stack.copy();
                if (!player.getInventory().add(give)) player.drop(give, false);
            }
            send(player, request, HatStandMimicResultPayload.Result.SUCCESS);
        } catch (RuntimeException exception) {
            LOGGER.warn("Hat stand mimic failed for {}; rolling back", player.getGameProfile().getName(), exception);
            // The rollback writes the snapshots back and reapplies the original adjustment set; a
            // failure here is only logged, and the client is still told ROLLED_BACK.
            try {
                write(playerHats, playerBefore);
                write(standHats, standBefore);
                for (int slot = 0; slot < inventoryBefore.size(); slot++)
                    player.getInventory().setItem(slot, inventoryBefore.get(slot).copy());
                playerContainer.markChanged();
                standContainer.markChanged();
                HatStandAdjustmentServerSync.applyAndSync(target, standAdjustmentsBefore);
            } catch (RuntimeException rollbackException) {
                LOGGER.error("Hat stand mimic rollback failed for {}", player.getGameProfile().getName(), rollbackException);
            }
            send(player, request, HatStandMimicResultPayload.Result.ROLLED_BACK);
        }
    }

    /**
     * The target must be the HatDisplay of the player's open accessories menu, carry the requested
     * entity id, be within 8 blocks (squared distance 64), keep the menu valid and stand where the
     * player may interact; any failed check yields null.
     */
    private static HatDisplay validTarget(ServerPlayer player, int entityId) {
        if (!(player.containerMenu instanceof AccessoriesMenuBase menu)
                || !(menu.targetEntity() instanceof HatDisplay target)
                || target.getId() != entityId
                || player.distanceToSqr(target) > 64.0D
                || !menu.stillValid(player)
                || !target.level().mayInteract(player, target.blockPosition())) return null;
        return target;
    }

    /**
     * Looks up the player's accessories container under the stand's slot name, giving null when
     * the player has no accessories capability.
     */
    private static AccessoriesContainer container(ServerPlayer player) {
        AccessoriesCapability capability = AccessoriesCapability.get(player);
        return capability == null ? null : capability.getContainers().get(HatStandSupport.SLOT_NAME);
    }

    private static boolean validSlot(int slot) { return slot >= 0 && slot < SLOT_COUNT; }
    /**
     * Collects the first three stacks as getItem returns them, with no copy of its own.
     */
    private static List<ItemStack> read(ExpandedSimpleContainer container) {
        List<ItemStack> result = new ArrayList<>(SLOT_COUNT);
        for (int slot = 0; slot < SLOT_COUNT; slot++) result.add(container.getItem(slot));
        return result;
    }
    private static List<ItemStack> copies(List<ItemStack> source) {
        List<ItemStack> result = new ArrayList<>(source.size());
        for (ItemStack stack : source) result.add(stack.copy());
        return result;
    }
    /**
     * Every stored stack is a fresh copy, so later edits to a list or its stacks do not reach the
     * container.
     */
    private static void write(ExpandedSimpleContainer container, List<ItemStack> values) {
        for (int slot = 0; slot < SLOT_COUNT; slot++) container.setItem(slot, values.get(slot).copy());
    }
    /**
     * Lists match only with equal length and, slot by slot, the same item, components and count.
     */
    private static boolean sameLists(List<ItemStack> left, List<ItemStack> right) {
        if (left.size() != right.size()) return false;
        for (int slot = 0; slot < left.size(); slot++) if (!sameStack(left.get(slot), right.get(slot))) return false;
        return true;
    }
    private static boolean sameMultiset(
            List<ItemStack> playerBefore, List<ItemStack> standBefore,
            List<ItemStack> playerAfter, List<ItemStack> standAfter
    ) {
        List<ItemStack> before = new ArrayList<>(playerBefore);
        before.addAll(standBefore);
        List<ItemStack> after = new ArrayList<>(playerAfter);
        after.addAll(standAfter);
        boolean[] used = new boolean[after.size()];
        for (ItemStack expected : before) {
            boolean found = false;
            for (int slot = 0; slot < after.size(); slot++) {
                if (!used[slot] && sameStack(expected, after.get(slot))) {
                    used[slot] = true;
                    found = true;
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    }
    /**
     * Counts must also be equal, so a stand hat with a different count is treated as a different
     * hat and replaced rather than left in place.
     */
    private static boolean sameStack(ItemStack left, ItemStack right) {
        return ItemStack.isSameItemSameComponents(left, right) && left.getCount() == right.getCount();
    }
    /**
     * Scans inventory slots in index order and splits one item off the first stack with the same
     * item and components, whatever its count; returns null when no slot matches.
     */
    private static ItemStack takeExactFromInventory(ServerPlayer player, ItemStack reference) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (ItemStack.isSameItemSameComponents(stack, reference)) {
                ItemStack exact = stack.copy();
                exact.setCount(1);
                stack.shrink(1);
                player.getInventory().setItem(slot, stack);
                return exact;
            }
        }
        return null;
    }
    /**
     * Copies every numeric component and the particle flag of one player slot onto one stand slot,
     * then runs clampAll over the whole target set.
     */
    private static void copyAdjustment(
            HatSlotAdjustmentSet source, int sourceSlot,
            HatSlotAdjustmentSet target, int destinationSlot
    ) {
        for (int component = 0; component < HatSlotAdjustmentSet.FIELD_COUNT; component++)
            target.set(destinationSlot, component, source.get(sourceSlot, component));
        target.setParticlesEnabled(destinationSlot, source.particlesEnabled(sourceSlot));
        target.clampAll();
    }
    /**
     * The result carries the request's source, destination and all flag unchanged, whatever the
     * outcome.
     */
    private static void send(
            ServerPlayer player, HatStandMimicPayload request,
            HatStandMimicResultPayload.Result result
    ) {
        PacketDistributor.sendToPlayer(player, new HatStandMimicResultPayload(
                result, request.sourceSlot(), request.destinationSlot(), request.all()));
    }
}
