package lanviza.skinfix.client;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.minecraft.client.Minecraft;

import lanviza.HatStandSupport;
import lanviza.skinfix.HatStandSkinProfilePayload;
import lanviza.skinfix.SkinProfileStore;

/**
 * Client side of the skin profile sync; looked up by name from {@code LanviZaSkinFix}.
 */
public final class ClientSkinProfilePayloadHandlers {
	
	private ClientSkinProfilePayloadHandlers() {
	}

	/**
	 * Applies the synced name and profile to the client's copy of the stand. An empty profile
	 * clears the stored one, so the head falls back until a resolved profile arrives.
	 */
	public static void handleSkinProfile(HatStandSkinProfilePayload payload) {
		Minecraft minecraft = Minecraft.getInstance();
		// The payload is dropped when no world is loaded or when this client does not track the
		// stand.
		if (minecraft.level == null || !(minecraft.level.getEntity(payload.entityId()) instanceof HatDisplay stand)) return;
		// The name is set before the profile, so the profile lands on a stand that already carries
		// its matching name.
		HatStandSupport.setSkinUsername(stand, payload.username());
		SkinProfileStore.setSkinProfile(stand, payload.profile().orElse(null));
	}
}
