/*
 * Exposes a hat stand's slot adjustment set for reading and replacing.
 */
package lanviza;

public interface HatStandAdjustmentAccess {
    HatSlotAdjustmentSet lanviza$getHatSlotAdjustments();

    void lanviza$setHatSlotAdjustments(HatSlotAdjustmentSet adjustments);
}
