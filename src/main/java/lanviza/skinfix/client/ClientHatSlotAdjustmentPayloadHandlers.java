/*
 * Routes hat-related payloads from the server to client code. The two sync handlers pass their
 * payloads straight to the client sync classes. The three result handlers follow the same path:
 * they return early when there is no local player, apply any adjustments that came back, choose a
 * translation key from the result enum, and show that message in both the feedback overlay and the
 * action bar.
 */
package lanviza.skinfix.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import lanviza.client.ClientFeedbackOverlay;
import lanviza.client.HatSlotAdjustmentClientSync;
import lanviza.client.HatSlotAdjustmentConfig;
import lanviza.client.HatSlotAdjustmentScreen;
import lanviza.client.HatStandAdjustmentClientSync;
import lanviza.client.HatTransformClipboard;
import lanviza.skinfix.HatSlotAdjustmentSyncPayload;
import lanviza.skinfix.HatStandAdjustmentSyncPayload;
import lanviza.skinfix.HatStandFullCopyResultPayload;
import lanviza.skinfix.HatStandMimicResultPayload;
import lanviza.skinfix.HatStandSlotMatchResultPayload;

public final class ClientHatSlotAdjustmentPayloadHandlers {
	
	private ClientHatSlotAdjustmentPayloadHandlers() {
	}
	
	public static void handleHatSlotAdjustmentSync(HatSlotAdjustmentSyncPayload payload) {
		HatSlotAdjustmentClientSync.handleSync(payload);
	}

	public static void handleHatStandAdjustmentSync(HatStandAdjustmentSyncPayload payload) {
		HatStandAdjustmentClientSync.handleSync(payload);
	}

	public static void handleHatStandFullCopyResult(HatStandFullCopyResultPayload payload) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player == null) return;
		// The adjustments can be null, for example on a rejected request; then only the feedback
		// is shown and the local config stays unchanged.
		if (payload.adjustments() != null) {
			HatSlotAdjustmentConfig.applyAllFrom(payload.adjustments());
		}
		// This switch expression has no default, so every result constant needs its own case for
		// the code to compile.
		Component message = switch (payload.result()) {
			case MATCHED -> Component.translatable("feedback.simplehats_on_hats.wear_all.matched");
			case MATCHED_INVENTORY -> Component.translatable("feedback.simplehats_on_hats.wear_all.inventory");
			case NO_MATCH -> Component.translatable("feedback.simplehats_on_hats.wear_all.no_match");
			case EMPTY_REFERENCE -> Component.translatable("feedback.simplehats_on_hats.wear_all.empty");
			case SKIPPED_UNSAFE -> Component.translatable("feedback.simplehats_on_hats.wear_all.unsafe");
			case FALLBACK_DROPPED -> Component.translatable("feedback.simplehats_on_hats.wear_all.recovered");
			case REJECTED -> Component.translatable("feedback.simplehats_on_hats.wear_all.rejected");
		};
		ClientFeedbackOverlay.show(message);
		// Passing true sends the message to the action bar instead of chat, so it appears
		// alongside the overlay rather than in the chat log.
		minecraft.player.displayClientMessage(message, true);
	}

	public static void handleHatStandSlotMatchResult(HatStandSlotMatchResultPayload payload) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player == null) return;
		if (payload.adjustments() != null) {
			HatSlotAdjustmentConfig.applySlotFrom(payload.adjustments(), payload.slotIndex());
			// The matched slot is also copied to the transform clipboard, so it can be pasted
			// right after a successful match.
			HatTransformClipboard.copySlot(payload.adjustments(), payload.slotIndex());
		}
		// The slot index is zero-based, and players see a one-based number: index 0 is shown as
		// slot 1.
		int slot = payload.slotIndex() + 1;
		Component message = switch (payload.result()) {
			case MATCHED -> Component.translatable("feedback.simplehats_on_hats.wear_one.matched", slot);
			case MATCHED_INVENTORY -> Component.translatable("feedback.simplehats_on_hats.wear_one.inventory", slot);
			case NO_MATCH -> Component.translatable("feedback.simplehats_on_hats.wear_one.no_match", slot);
			case EMPTY_REFERENCE -> Component.translatable("feedback.simplehats_on_hats.wear_one.empty", slot);
			case SKIPPED_UNSAFE -> Component.translatable("feedback.simplehats_on_hats.wear_one.unsafe", slot);
			case FALLBACK_DROPPED -> Component.translatable("feedback.simplehats_on_hats.wear_one.recovered", slot);
			case REJECTED -> Component.translatable("feedback.simplehats_on_hats.wear_one.rejected", slot);
		};
		ClientFeedbackOverlay.show(message);
		minecraft.player.displayClientMessage(message, true);
	}
	
	public static void handleHatStandMimicResult(HatStandMimicResultPayload payload) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player == null) return;
		// The open adjustment screen is refreshed before the message is shown so its mimic state
		// matches the server result; any other screen is left alone.
		if (minecraft.screen instanceof HatSlotAdjustmentScreen screen) {
			screen.refreshMimicState();
		}
		Component message = switch (payload.result()) {
			// For SUCCESS and EMPTY_SOURCE, the key depends on all(). A single-slot success shows
			// both slots one-based, so source 2 and destination 0 read as 3 and 1.
			case SUCCESS -> payload.all()
					? Component.translatable("feedback.simplehats_on_hats.mimic.all")
					: Component.translatable("feedback.simplehats_on_hats.mimic.one", payload.sourceSlot() + 1, payload.destinationSlot() + 1);
			case SUCCESS_DROPPED -> Component.translatable("feedback.simplehats_on_hats.mimic.dropped");
			case EMPTY_SOURCE -> payload.all()
					? Component.translatable("feedback.simplehats_on_hats.mimic.empty_all")
					: Component.translatable("feedback.simplehats_on_hats.mimic.empty_one");
			case REJECTED -> Component.translatable("feedback.simplehats_on_hats.mimic.rejected");
			case ROLLED_BACK -> Component.translatable("feedback.simplehats_on_hats.mimic.rollback");
		};
		ClientFeedbackOverlay.show(message);
		minecraft.player.displayClientMessage(message, true);
	}
}
