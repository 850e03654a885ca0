/*
 * Defines the stream codecs the mod's payloads use. The adjustment codec delegates to
 * HatSlotAdjustmentSet's own codec, and the UUID codec writes and reads a UUID through the buffer.
 * The optional and profile codecs are then built from these.
 */
package lanviza.skinfix;

import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

import lanviza.HatSlotAdjustmentSet;

final class PayloadCodecs {
	static final class_9139<class_9129, HatSlotAdjustmentSet> ADJUSTMENTS = class_9139.method_56437(
			(buffer, adjustmentSet) -> HatSlotAdjustmentSet.PACKET_CODEC.encode(buffer, adjustmentSet),
			buffer -> (HatSlotAdjustmentSet) HatSlotAdjustmentSet.PACKET_CODEC.decode(buffer)
	);
	static final class_9139<class_9129, UUID> UUID = class_9139.method_56437(
			(buffer, value) -> buffer.method_10797(value),
			class_9129::method_10790
	);
	/**
	 * This wraps ADJUSTMENTS so that an absent set can also be sent. It depends on ADJUSTMENTS
	 * being initialised first, which its earlier declaration ensures.
	 */
	static final class_9139<class_9129, Optional<HatSlotAdjustmentSet>> OPTIONAL_ADJUSTMENTS = class_9135.method_56382(ADJUSTMENTS);
	/**
	 * This adapts the existing profile codec to class_9129 buffers by handing each buffer through
	 * unchanged.
	 */
	static final class_9139<class_9129, GameProfile> GAME_PROFILE = class_9135.field_49679.method_56439(buffer -> buffer);
	static final class_9139<class_9129, Optional<GameProfile>> OPTIONAL_GAME_PROFILE = class_9135.method_56382(GAME_PROFILE);

	private PayloadCodecs() {
	}
}
