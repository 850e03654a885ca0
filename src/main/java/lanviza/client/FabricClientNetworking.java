/*
 * Wraps each hat adjustment, full copy, slot match, mimic and skin name request in its own payload
 * record and passes it through one shared send helper to Fabric's client play networking. The
 * adjustment payloads take a copy() of the caller's adjustment set rather than the instance
 * itself.
 */
package lanviza.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_8710;

import lanviza.HatSlotAdjustmentSet;
import lanviza.HatStandSkinNamePayload;
import lanviza.skinfix.HatSlotAdjustmentUpdatePayload;
import lanviza.skinfix.HatStandAdjustmentUpdatePayload;
import lanviza.skinfix.HatStandFullCopyPayload;
import lanviza.skinfix.HatStandMimicPayload;
import lanviza.skinfix.HatStandSlotMatchPayload;

@Environment(EnvType.CLIENT)
public final class FabricClientNetworking {
	private FabricClientNetworking() {
	}

	public static void sendAdjustments(HatSlotAdjustmentSet adjustments) {
		send(new HatSlotAdjustmentUpdatePayload(adjustments.copy()));
	}

	public static void sendStandAdjustments(int entityId, HatSlotAdjustmentSet adjustments) {
		send(new HatStandAdjustmentUpdatePayload(entityId, adjustments.copy()));
	}

	public static void sendFullCopy(int entityId) {
		send(new HatStandFullCopyPayload(entityId));
	}

	public static void sendSlotMatch(int entityId, int slotIndex) {
		send(new HatStandSlotMatchPayload(entityId, slotIndex));
	}

	public static void sendMimic(int entityId, int sourceSlot, int destinationSlot, boolean all) {
		send(new HatStandMimicPayload(entityId, sourceSlot, destinationSlot, all));
	}

	public static void sendSkinName(int entityId, String skinName) {
		send(new HatStandSkinNamePayload(entityId, skinName));
	}

	/**
	 * The payload is dropped without error when method_1562 on the result of method_1551 is null.
	 * In that case the call does nothing instead of reaching ClientPlayNetworking.
	 */
	private static void send(class_8710 payload) {
		if (net.minecraft.class_310.method_1551().method_1562() != null) {
			ClientPlayNetworking.send(payload);
		}
	}
}
