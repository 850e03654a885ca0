/*
 * Checks that hat adjustments travel between client, server and other players: a player's own
 * settings reach a player who joins later and leave the server store on logout; a stand edited on
 * the client shows at once, then reaches the server and a watching player; and a stand's stored
 * adjustments reach a client when it starts tracking the stand. Each test builds its own GameWorld
 * and ticks it so payloads are delivered.
 */
package lanviza.skinfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fonnymunkey.simplehats.common.entity.HatDisplay;
import fonnymunkey.simplehats.common.init.ModRegistry;

import lanviza.GameWorld;
import lanviza.HatSlotAdjustmentSet;
import lanviza.HatStandAdjustmentStorage;
import lanviza.client.GuiDriver;
import lanviza.client.HatSlotAdjustmentConfig;
import lanviza.client.HatSlotAdjustmentScreen;
import lanviza.client.HatStandAdjustmentClientSync;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** A player's and a stand's adjustments travel to the server and to trackers. */
class AdjustmentSyncTest {
    /** Closing the screen sends (HatSlotAdjustmentScreenTest follows that to the server and a watcher). */
    @Test
    void aLateTrackerGetsMyAdjustmentsAndLoggingOutDropsThem() {
        // Closed by hand rather than in try-with-resources because the last check reads the player
        // after the world closes.
        GameWorld world = new GameWorld();
        // Starting from a snapshot of the current config means only slot 1's height differs.
        HatSlotAdjustmentSet mine = HatSlotAdjustmentConfig.snapshot();
        mine.set(1, HatSlotAdjustmentSet.FIELD_HEIGHT, 0.75D);
        HatSlotAdjustmentConfig.applyAllFrom(mine);
        // Opening and closing the screen triggers the send, and the two ticks deliver it.
        world.minecraft.setScreen(new HatSlotAdjustmentScreen(null));
        world.minecraft.screen.onClose();
        world.tick(2);

        // This player was not present when the sync went out, so receiving it shows the server
        // replays stored adjustments to a newcomer.
        ServerPlayer late = world.joinOther("Late");
        assertTrue(GameWorld.received(late, HatSlotAdjustmentSyncPayload.class).stream()
                .anyMatch(p -> p.playerId().equals(world.player.getUUID()) && p.adjustments().get(1, HatSlotAdjustmentSet.FIELD_HEIGHT) == 0.75D));

        // Closing the world logs the player out, which must remove their stored entry.
        world.close();
        assertFalse(HatSlotAdjustmentServerStore.has(world.player));
    }

    @Test
    void standEditsShowAtOnceAndReachTheServerAndEveryTracker() {
        try (GameWorld world = new GameWorld()) {
            ServerPlayer watcher = world.joinOther("Watcher");
            HatDisplay stand = world.spawnStand();
            world.openMenu(stand);
            GuiDriver.click(GuiDriver.tooltipped("Edit this stand's hat adjustments"));
            assertTrue(world.minecraft.screen instanceof HatSlotAdjustmentScreen);

            HatDisplay clientStand = world.client(stand);
            HatSlotAdjustmentSet edited = HatStandAdjustmentStorage.get(clientStand);
            edited.set(0, HatSlotAdjustmentSet.FIELD_SCALE, 1.2D);
            // The client copy is updated at send time, before any tick, so the stand shows the
            // edit straight away.
            HatStandAdjustmentClientSync.send(clientStand, edited);
            assertEquals(1.2D, HatStandAdjustmentStorage.get(clientStand).get(0, HatSlotAdjustmentSet.FIELD_SCALE));
            world.tick(2);

            // After two ticks the server's stand holds the value, and the watcher's latest stand
            // sync names this stand and carries it.
            assertEquals(1.2D, HatStandAdjustmentStorage.get(stand).get(0, HatSlotAdjustmentSet.FIELD_SCALE));
            HatStandAdjustmentSyncPayload seen = GameWorld.received(watcher, HatStandAdjustmentSyncPayload.class).getLast();
            assertEquals(stand.getId(), seen.entityId());
            assertEquals(1.2D, seen.adjustments().get(0, HatSlotAdjustmentSet.FIELD_SCALE));
        }
    }

    /** A client that starts tracking a stand gets its adjustments. */
    @Test
    void aStandsAdjustmentsReachAClientThatStartsTrackingIt() {
        try (GameWorld world = new GameWorld()) {
            // The adjustments are stored before the stand is added to the world, so the client can
            // only learn them from what it receives when it starts tracking.
            HatDisplay stand = ModRegistry.HATDISPLAY.create(world.server.overworld());
            HatSlotAdjustmentSet adjustments = new HatSlotAdjustmentSet();
            adjustments.set(2, HatSlotAdjustmentSet.FIELD_HUE, 120.0D);
            HatStandAdjustmentStorage.set(stand, adjustments);
            world.server.overworld().addFreshEntity(stand);
            world.tick(2);

            assertEquals(120.0D, HatStandAdjustmentStorage.get(world.client(stand)).get(2, HatSlotAdjustmentSet.FIELD_HUE));
        }
    }
}
