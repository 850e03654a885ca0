/*
 * Holds the id, built from a namespace and a path, for the hat-slot adjustment update payload.
 */
package lanviza.skinfix;

import net.minecraft.class_2960;

final class HatSlotAdjustmentPayloadIds {
	static final class_2960 SKINFIX = class_2960.method_60655("simplehats_on_hats_skinfix", "hat_slot_adjustment_update");

	private HatSlotAdjustmentPayloadIds() {
	}
}
