/*
 * Computes, without touching game state, which player-to-stand hat slot transfers a mimic request
 * implies, given which of the player's three hat slots are occupied.
 */
package lanviza.skinfix;

import java.util.ArrayList;
import java.util.List;

/** Pure planner that lists the slot transfers of a mimic request. */
public record HatStandMimicPlan(boolean valid, List<Transfer> transfers) {
    public record Transfer(int sourceSlot, int destinationSlot) {}

    public static HatStandMimicPlan create(
            boolean[] occupiedPlayerSlots,
            int sourceSlot,
            int destinationSlot,
            boolean all
    ) {
        // A null array or fewer than three occupancy flags makes the plan invalid with no
        // transfers.
        if (occupiedPlayerSlots == null || occupiedPlayerSlots.length < 3) {
            return new HatStandMimicPlan(false, List.of());
        }
        List<Transfer> transfers = new ArrayList<>();
        // The all mode ignores the requested slots and pairs each occupied slot with itself; for
        // occupancy {true, false, true} the transfers are (0,0) and (2,2).
        if (all) {
            for (int slot = 0; slot < 3; slot++) {
                if (occupiedPlayerSlots[slot]) {
                    transfers.add(new Transfer(slot, slot));
                }
            }
            return new HatStandMimicPlan(true, List.copyOf(transfers));
        }
        if (sourceSlot < 0 || sourceSlot >= 3 || destinationSlot < 0 || destinationSlot >= 3) {
            return new HatStandMimicPlan(false, List.of());
        }
        // A single request from an empty source is still valid but lists nothing, so an empty
        // transfer list alone does not mean the plan is invalid.
        if (occupiedPlayerSlots[sourceSlot]) {
            transfers.add(new Transfer(sourceSlot, destinationSlot));
        }
        return new HatStandMimicPlan(true, List.copyOf(transfers));
    }
}
