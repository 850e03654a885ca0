/*
 * Types a skin name into the username box of the stand's menu and waits until the client copy
 * holds a resolved profile. It then checks what a second player received while watching and what a
 * third player receives on joining later. The names and profiles each player received are read
 * from the payloads its connection recorded.
 */
package lanviza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import lanviza.client.GuiDriver;
import lanviza.skinfix.HatStandSkinProfilePayload;
import lanviza.skinfix.SkinProfileStore;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.component.ResolvableProfile;

import org.junit.jupiter.api.Test;

/** A name typed into the stand's username box reaches every tracker with its profile. */
class SkinSyncTest {
    /**
     * The expected id is the name-based UUID built from the bytes of "OfflinePlayer:Notch_2", the
     * id the resolved profile should carry.
     */
    private static final UUID NOTCH_OFFLINE = UUID.nameUUIDFromBytes("OfflinePlayer:Notch_2".getBytes(StandardCharsets.UTF_8));

    @Test
    void typedNameAndItsProfileReachTheClientTrackersAndLateTrackers() {
        // The world is closed at the end of the test, so the local player leaves even when an
        // assertion fails.
        try (GameWorld world = new GameWorld()) {
            // The watcher joins before the stand spawns, so it receives every update about the
            // stand.
            ServerPlayer watcher = world.joinOther("Watcher");
            HatDisplay stand = world.spawnStand();
            world.openMenu(stand);

            EditBox box = ((HatStandSkinNameBoxAccess) world.minecraft.screen).lanviza$skinNameBox();
            GuiDriver.click(box);
            GuiDriver.type("Notch_2");
            // The box refuses both of these characters, so its value stays the name typed before
            // them.
            GuiDriver.type("!-");
            assertEquals("Notch_2", box.getValue());
            HatDisplay clientStand = world.client(stand);
            // Profile resolution can take many ticks, so the server ticks up to 500 times until
            // the client copy holds a profile.
            assertTrue(world.server.tickUntil(() -> SkinProfileStore.skinProfile(clientStand) != null, 500));

            assertEquals("Notch_2", HatStandSupport.skinUsername(stand));
            assertEquals("Notch_2", HatStandSupport.skinUsername(clientStand));
            ResolvableProfile profile = SkinProfileStore.skinProfile(clientStand);
            assertTrue(profile.isResolved());
            assertEquals(NOTCH_OFFLINE, profile.id().orElseThrow());

            // Each typed prefix was sent and resolved, but only the final name's profile went out.
            List<HatStandSkinProfilePayload> profiles = GameWorld.received(watcher, HatStandSkinProfilePayload.class);
            // Payloads with an empty profile may carry earlier prefixes of the name, but every
            // payload with a profile carries the final name.
            assertTrue(profiles.stream().filter(p -> p.profile().isPresent()).allMatch(p -> p.username().equals("Notch_2")));
            assertEquals("Notch_2", GameWorld.received(watcher, HatStandSkinSyncPayload.class).getLast().username());

            // A player who starts tracking later receives the final name and its profile first.
            ServerPlayer late = world.joinOther("Late");
            assertEquals("Notch_2", GameWorld.received(late, HatStandSkinSyncPayload.class).getFirst().username());
            assertEquals(NOTCH_OFFLINE, GameWorld.received(late, HatStandSkinProfilePayload.class).getFirst().profile().orElseThrow().id().orElseThrow());
        }
    }
}
