/*
 * Keeps one process-wide clipboard of hat slot adjustments. copySlot and copyAll each read the
 * source into a new set and replace the stored set together with a bit mask of the slots it holds.
 * copiedTransforms hands out copied.copy() rather than the stored field, and containsSlot tests
 * the mask.
 */
package lanviza.client;

import lanviza.HatSlotAdjustmentSet;

public final class HatTransformClipboard {
    private static HatSlotAdjustmentSet copied = new HatSlotAdjustmentSet();
    private static int copiedSlotMask;

    private HatTransformClipboard() {
    }

    public static void copySlot(HatSlotAdjustmentSet source, int slotIndex) {
        // The index is clamped before use, so the bit and the copied fields always refer to the
        // same valid slot.
        int slot = HatSlotAdjustmentSet.clampSlotIndex(slotIndex);
        HatSlotAdjustmentSet target = new HatSlotAdjustmentSet();
        for (int field = 0; field < HatSlotAdjustmentSet.FIELD_COUNT; field++) {
            target.set(slot, field, source.get(slot, field));
        }
        target.setParticlesEnabled(slot, source.particlesEnabled(slot));
        copied = target;
        // Any earlier copy is dropped entirely; for example, copying slot 2 gives mask 0b100, so
        // containsSlot(2) is true and containsSlot(0) is false.
        copiedSlotMask = 1 << slot;
    }

    public static void copyAll(HatSlotAdjustmentSet source) {
        HatSlotAdjustmentSet target = new HatSlotAdjustmentSet();
        for (int slot = 0; slot < HatSlotAdjustmentSet.SLOT_COUNT; slot++) {
            for (int field = 0; field < HatSlotAdjustmentSet.FIELD_COUNT; field++) {
                target.set(slot, field, source.get(slot, field));
            }
            target.setParticlesEnabled(slot, source.particlesEnabled(slot));
        }
        copied = target;
        // One bit per slot, all three set.
        copiedSlotMask = 7;
    }

    public static HatSlotAdjustmentSet copiedTransforms() {
        return copied.copy();
    }

    public static boolean containsSlot(int slotIndex) {
        return (copiedSlotMask & (1 << HatSlotAdjustmentSet.clampSlotIndex(slotIndex))) != 0;
    }
}
