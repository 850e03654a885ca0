/*
 * Exercises the hat stand menu end to end through GameWorld and GuiDriver: each test spawns a
 * stand, fills the stand's and the player's hat containers, opens the stand's menu, clicks buttons
 * found by their tooltip text and ticks the world before checking the results. The checks read the
 * hat slots, the main inventory, the action bar message and the adjustment values stored on the
 * server, in the client config, on the clipboard and on the client's copy of the stand. The tests
 * cover wearing the stand's hats, mimicking the player's hats onto the stand, and registered
 * extensions that answer before the built-in logic.
 */
package lanviza.skinfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;

import fonnymunkey.simplehats.common.entity.HatDisplay;
import fonnymunkey.simplehats.common.init.ModRegistry;

import io.wispforest.accessories.impl.ExpandedSimpleContainer;

import lanviza.GameWorld;
import lanviza.HatSlotAdjustmentSet;
import lanviza.HatStandAdjustmentStorage;
import lanviza.api.HatStandMatchExtensions;
import lanviza.api.HatStandMimicExtensions;
import lanviza.client.GuiDriver;
import lanviza.client.HatSlotAdjustmentClientSync;
import lanviza.client.HatSlotAdjustmentConfig;
import lanviza.client.HatTransformClipboard;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;


import org.junit.jupiter.api.Test;

/** Wear one / Wear all, Mimic onto a stand, and extensions deciding first. */
class WearAndMimicTest {
    @Test
    void wearAllRearrangesMyHatsToTheStandsWithoutLosingAnyAndCopiesItsAdjustments() {
        // The world is opened in try-with-resources, so it is closed even when an assertion fails
        // partway through.
        try (GameWorld world = new GameWorld()) {
            HatDisplay stand = world.spawnStand();
            GameWorld.hats(stand).setItem(0, GameWorld.hat(ModRegistry.TOPHAT));
            GameWorld.hats(stand).setItem(1, GameWorld.hat(ModRegistry.CROWN));
            HatSlotAdjustmentSet standSettings = new HatSlotAdjustmentSet();
            // Only slot 1, which holds the stand's crown, gets a height of 0.5. The checks after
            // Wear all look for this same value.
            standSettings.set(1, HatSlotAdjustmentSet.FIELD_HEIGHT, 0.5D);
            HatStandAdjustmentServerSync.applyAndSync(stand, standSettings);
            ExpandedSimpleContainer mine = GameWorld.hats(world.player);
            // The player starts with the beanie in hat slot 0, a crown in hat slot 2 and the top
            // hat only in inventory slot 5. Matching the stand therefore means taking the top hat
            // from the inventory, moving the crown from slot 2 to slot 1 and shifting the beanie
            // out to slot 2.
            mine.setItem(0, GameWorld.hat(ModRegistry.BEANIE));
            mine.setItem(2, GameWorld.hat(ModRegistry.CROWN));
            world.player.getInventory().setItem(5, GameWorld.hat(ModRegistry.TOPHAT));
            world.openMenu(stand);

            GuiDriver.click(GuiDriver.tooltipped("Wear all of the stand's hats with their adjustments"));
            world.tick(3);

            assertTrue(mine.getItem(0).is(ModRegistry.TOPHAT));
            assertTrue(mine.getItem(1).is(ModRegistry.CROWN));
            assertTrue(mine.getItem(2).is(ModRegistry.BEANIE));
            // Inventory slot 5 must now be empty, which shows the top hat was moved into the hat
            // slot rather than duplicated.
            assertTrue(world.player.getInventory().getItem(5).isEmpty());
            assertEquals("Now wearing the stand's hats, taken from your inventory.", world.actionBar());
            // The copied 0.5 has to reach three places: the player's server store, the client
            // config snapshot and the clipboard.
            assertEquals(0.5D, HatSlotAdjustmentServerStore.adjustmentsFor(world.player).get(1, HatSlotAdjustmentSet.FIELD_HEIGHT));
            assertEquals(0.5D, HatSlotAdjustmentConfig.snapshot().get(1, HatSlotAdjustmentSet.FIELD_HEIGHT));
            assertEquals(0.5D, HatTransformClipboard.copiedTransforms().get(1, HatSlotAdjustmentSet.FIELD_HEIGHT));

            // Giving the stand a crown in slot index 2, which its tooltip calls hat 3, makes the
            // worn crown trade places with the beanie. Afterwards slot 2 holds the crown and slot
            // 1 holds the beanie.
            GameWorld.hats(stand).setItem(2, GameWorld.hat(ModRegistry.CROWN));
            GuiDriver.click(GuiDriver.tooltipped("Wear the stand's hat 3 with its adjustments"));
            world.tick(3);
            assertTrue(mine.getItem(2).is(ModRegistry.CROWN));
            assertTrue(mine.getItem(1).is(ModRegistry.BEANIE));
            assertEquals("Now wearing the stand's hat 3.", world.actionBar());
        }
    }

    @Test
    void mimicPutsMyCarriedCopyOnTheStandAndGivesBackTheHatItReplaced() {
        try (GameWorld world = new GameWorld()) {
            HatDisplay stand = world.spawnStand();
            GameWorld.hats(stand).setItem(0, GameWorld.hat(ModRegistry.TOPHAT));
            // The player wears a crown in hat slot 0 and carries a second crown in inventory slot
            // 3. The carried copy is the one expected to go on the stand.
            GameWorld.hats(world.player).setItem(0, GameWorld.hat(ModRegistry.CROWN));
            world.player.getInventory().setItem(3, GameWorld.hat(ModRegistry.CROWN));
            HatSlotAdjustmentSet mine = HatSlotAdjustmentConfig.snapshot();
            // The 45 degree Y rotation on slot 0 is applied to the local config and sent to the
            // server. Mimic is then expected to copy it onto the stand.
            mine.set(0, HatSlotAdjustmentSet.FIELD_ROTATION_Y, 45.0D);
            HatSlotAdjustmentConfig.applyAllFrom(mine);
            HatSlotAdjustmentClientSync.markLocalDirtyAndSend();
            world.openMenu(stand);
            // The stand's editor is opened before Mimic, so the steps after the checks can test
            // how closing an open editor behaves.
            GuiDriver.click(GuiDriver.tooltipped("Edit this stand's hat adjustments"));
            world.tick(3);

            GuiDriver.click(GuiDriver.tooltipped("Put your hat from slot 1 on this slot of the stand, with its settings"));
            world.tick(3);

            assertTrue(GameWorld.hats(stand).getItem(0).is(ModRegistry.CROWN));
            assertTrue(GameWorld.hats(world.player).getItem(0).is(ModRegistry.CROWN));
            // The carried crown leaves inventory slot 3 while the worn crown stays, and the
            // stand's replaced top hat is handed back into inventory slot 0.
            assertTrue(world.player.getInventory().getItem(3).isEmpty());
            assertTrue(world.player.getInventory().getItem(0).is(ModRegistry.TOPHAT));
            assertEquals(45.0D, HatStandAdjustmentStorage.get(stand).get(0, HatSlotAdjustmentSet.FIELD_ROTATION_Y));
            // Both the server stand and its client copy, reached through world.client(stand), must
            // show 45.
            assertEquals(45.0D, HatStandAdjustmentStorage.get(world.client(stand)).get(0, HatSlotAdjustmentSet.FIELD_ROTATION_Y));
            assertTrue(GameWorld.hats(world.client(stand)).getItem(0).is(ModRegistry.CROWN));
            assertEquals("Your hat 1 is now on the stand's slot 1.", world.actionBar());
            // The open editor took the stand's new settings, so closing it does not send the old ones back.
            world.minecraft.screen.onClose();
            world.tick(3);
            assertEquals(45.0D, HatStandAdjustmentStorage.get(stand).get(0, HatSlotAdjustmentSet.FIELD_ROTATION_Y));

            // A server change that arrives, and is drawn, before the editor's second reload is what it reloads and keeps.
            GuiDriver.click(GuiDriver.tooltipped("Edit this stand's hat adjustments"));
            GuiDriver.click(GuiDriver.tooltipped("Put your hat from slot 1 on this slot of the stand, with its settings"));
            // Only one tick runs here, so the server's 90 degree change below is applied before
            // the editor's second reload happens.
            world.tick(1);
            HatSlotAdjustmentSet later = HatStandAdjustmentStorage.get(stand).copy();
            later.set(0, HatSlotAdjustmentSet.FIELD_ROTATION_Y, 90.0D);
            HatStandAdjustmentServerSync.applyAndSync(stand, later);
            // Ticking the connection delivers the change to the client. A single render with a
            // throwaway 256-byte buffer then draws it before the next world tick.
            world.minecraft.getConnection().tick();
            world.minecraft.screen.render(new GuiGraphics(world.minecraft, MultiBufferSource.immediate(new ByteBufferBuilder(256))), 0, 0, 0.0F);
            world.tick(1);
            assertEquals(90.0D, HatStandAdjustmentStorage.get(world.client(stand)).get(0, HatSlotAdjustmentSet.FIELD_ROTATION_Y));
            world.minecraft.screen.onClose();
            world.tick(3);
            // After closing, the server must still hold 90 rather than the 45 the editor had
            // loaded first.
            assertEquals(90.0D, HatStandAdjustmentStorage.get(stand).get(0, HatSlotAdjustmentSet.FIELD_ROTATION_Y));
        }
    }

    @Test
    void anExtensionDecidesBeforeTheBuiltInLogicAndAnOwnerKeepsItsFirstHandler() {
        try (GameWorld world = new GameWorld()) {
            HatDisplay stand = world.spawnStand();
            GameWorld.hats(stand).setItem(0, GameWorld.hat(ModRegistry.TOPHAT));
            world.player.getInventory().setItem(4, GameWorld.hat(ModRegistry.TOPHAT));
            GameWorld.hats(world.player).setItem(0, GameWorld.hat(ModRegistry.CROWN));
            // The match extension answers NO_MATCH only for this stand and PASS for any other
            // target, so only this stand's built-in matching is overridden.
            HatStandMatchExtensions.register("wearmimictest:stand", (player, target, slot) ->
                    target == stand ? HatStandMatchExtensions.Result.NO_MATCH : HatStandMatchExtensions.Result.PASS);
            // For this stand the mimic extension reports SUCCESS_DROPPED without moving any hats
            // itself.
            HatStandMimicExtensions.register("wearmimictest:stand", (player, target, source, destination, all) ->
                    target == stand ? HatStandMimicExtensions.Result.SUCCESS_DROPPED : HatStandMimicExtensions.Result.PASS);
            // A second handler under the same owner id is refused with IllegalStateException, so
            // the first handler stays registered.
            assertThrows(IllegalStateException.class, () -> HatStandMimicExtensions.register("wearmimictest:stand",
                    (player, target, source, destination, all) -> HatStandMimicExtensions.Result.REJECTED));
            world.openMenu(stand);

            GuiDriver.click(GuiDriver.tooltipped("Wear all of the stand's hats with their adjustments"));
            world.tick(3);
            // The player does carry a top hat in inventory slot 4, but NO_MATCH makes Wear all
            // find none, and that top hat stays where it is.
            assertEquals("You have none of the stand's hats.", world.actionBar());
            assertTrue(world.player.getInventory().getItem(4).is(ModRegistry.TOPHAT));

            GuiDriver.click(GuiDriver.tooltipped("Edit this stand's hat adjustments"));
            GuiDriver.click(GuiDriver.tooltipped("Put all your hats on the stand, with their settings"));
            world.tick(3);
            // The action bar shows the extension's result, yet the stand keeps its top hat and the
            // player keeps the crown, because the handler moved nothing.
            assertEquals("Hat placed on the stand; the hat it replaced was dropped.", world.actionBar());
            assertTrue(GameWorld.hats(stand).getItem(0).is(ModRegistry.TOPHAT));
            assertTrue(GameWorld.hats(world.player).getItem(0).is(ModRegistry.CROWN));
        }
    }
}
