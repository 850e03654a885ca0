package lanviza.client;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.minecraft.client.Minecraft;

import lanviza.HatStandSkinSyncPayload;
import lanviza.HatStandSupport;

/**
 * Client side of the skin name sync; looked up by name from {@code LanviZa}, so common code never
 * links this class.
 */
public final class ClientPayloadHandlers {
    private ClientPayloadHandlers() {
    }

    /** Applies the synced name to the client's copy of the stand; an unknown entity is ignored. */
    public static void handleSkinSync(HatStandSkinSyncPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        // The level is null before a world is joined, and the entity may not be tracked here yet
        // or may already be gone; in either case the payload is dropped.
        if (minecraft.level != null && minecraft.level.getEntity(payload.entityId()) instanceof HatDisplay stand) {
            // On the client the setter only stores the normalized name; it never sends anything.
            HatStandSupport.setSkinUsername(stand, payload.username());
        }
    }
}
