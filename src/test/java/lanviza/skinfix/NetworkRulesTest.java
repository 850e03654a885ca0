/*
 * Sends hand-made payloads from the client and feeds raw bytes into connections to check the rules
 * applied on arrival. Requests for a stand whose menu is not open, from too far away, or after the
 * menu is closed change nothing; slot indexes out of range and mimic plans that would lose items
 * are refused with action bar messages. A mimic whose write does not stick is rolled back, a
 * returned hat with no room is dropped in the world, out-of-range numbers are clamped, and an
 * unknown result id reads as a rejection. Each test ticks after sending so the server handles the
 * payloads.
 */
package lanviza.skinfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fonnymunkey.simplehats.common.entity.HatDisplay;
import fonnymunkey.simplehats.common.init.ModRegistry;

import io.netty.buffer.Unpooled;

import io.wispforest.accessories.impl.ExpandedSimpleContainer;

import java.util.function.Consumer;

import lanviza.GameWorld;
import lanviza.HatSlotAdjustmentSet;
import lanviza.HatStandAdjustmentStorage;
import lanviza.HatStandSkinNamePayload;
import lanviza.HatStandSupport;
import lanviza.client.GuiDriver;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** The rules the server and client apply to what arrives over the network. */
class NetworkRulesTest {
    @Test
    void requestsForAnotherStandWithoutAnOpenMenuOrFromTooFarChangeNothing() {
        try (GameWorld world = new GameWorld()) {
            // Two stands are spawned but only the first's menu is opened, so requests naming the
            // second must be refused.
            HatDisplay stand = world.spawnStand();
            HatDisplay other = world.spawnStand();
            GameWorld.hats(other).setItem(0, GameWorld.hat(ModRegistry.TOPHAT));
            // The top hat staying in inventory slot 1 after the requests shows the full copy moved
            // nothing.
            world.player.getInventory().setItem(1, GameWorld.hat(ModRegistry.TOPHAT));
            world.openMenu(stand);
            HatSlotAdjustmentSet edit = new HatSlotAdjustmentSet();
            edit.set(0, HatSlotAdjustmentSet.FIELD_HUE, 90.0D);

            PacketDistributor.sendToServer(new HatStandFullCopyPayload(other.getId()));
            PacketDistributor.sendToServer(new HatStandAdjustmentUpdatePayload(other.getId(), edit));
            PacketDistributor.sendToServer(new HatStandSkinNamePayload(other.getId(), "Alex"));
            world.tick(3);
            assertEquals("Wear request rejected.", world.actionBar());
            assertTrue(world.player.getInventory().getItem(1).is(ModRegistry.TOPHAT));
            assertEquals(0.0D, HatStandAdjustmentStorage.get(other).get(0, HatSlotAdjustmentSet.FIELD_HUE));
            assertEquals("", HatStandSupport.skinUsername(other));

            // The player moves to z 11 while the menu is still open, so only the distance rule can
            // refuse these requests.
            world.player.setPos(0.0D, 0.0D, 11.0D);
            PacketDistributor.sendToServer(new HatStandAdjustmentUpdatePayload(stand.getId(), edit));
            // The (-1, -1, true) arguments are the mimic-all form used again further down.
            PacketDistributor.sendToServer(new HatStandMimicPayload(stand.getId(), -1, -1, true));
            world.tick(3);
            assertEquals("Copy to the stand rejected.", world.actionBar());
            assertEquals(0.0D, HatStandAdjustmentStorage.get(stand).get(0, HatSlotAdjustmentSet.FIELD_HUE));

            world.player.setPos(0.0D, 0.0D, 0.0D);
            // Back in place but with the menu closed, the skin name and adjustment requests are
            // ignored, so an open menu is required.
            world.minecraft.player.closeContainer();
            PacketDistributor.sendToServer(new HatStandSkinNamePayload(stand.getId(), "Alex"));
            PacketDistributor.sendToServer(new HatStandAdjustmentUpdatePayload(stand.getId(), edit));
            world.tick(3);
            assertEquals("", HatStandSupport.skinUsername(stand));
            assertEquals(0.0D, HatStandAdjustmentStorage.get(stand).get(0, HatSlotAdjustmentSet.FIELD_HUE));
        }
    }

    @Test
    void badSlotIndexesAndPlansThatWouldLoseItemsAreRefused() {
        try (GameWorld world = new GameWorld()) {
            HatDisplay stand = world.spawnStand();
            // A crown on the stand, a name tag in the player's hat slot 1 and another crown in
            // inventory slot 2 make a plan that cannot rearrange without losing an item.
            GameWorld.hats(stand).setItem(0, GameWorld.hat(ModRegistry.CROWN));
            ExpandedSimpleContainer mine = GameWorld.hats(world.player);
            mine.setItem(1, new ItemStack(Items.NAME_TAG));
            world.player.getInventory().setItem(2, GameWorld.hat(ModRegistry.CROWN));
            world.openMenu(stand);

            // Index 5 is past the three hat slots; the message counts from 1, so it names hat 6.
            PacketDistributor.sendToServer(new HatStandSlotMatchPayload(stand.getId(), 5));
            world.tick(3);
            assertEquals("Wear request for hat 6 rejected.", world.actionBar());
            // A mimic naming slot 3 is likewise past the three slots and refused.
            PacketDistributor.sendToServer(new HatStandMimicPayload(stand.getId(), 3, 0, false));
            world.tick(3);
            assertEquals("Copy to the stand rejected.", world.actionBar());

            // Wear All is refused as a whole: nothing moves, so the player's hat slot 0 stays
            // empty and the name tag and inventory crown stay put.
            GuiDriver.click(GuiDriver.tooltipped("Wear all of the stand's hats with their adjustments"));
            world.tick(3);
            assertEquals("Hats not changed: your inventory could not be rearranged safely.", world.actionBar());
            assertTrue(mine.getItem(0).isEmpty());
            assertTrue(mine.getItem(1).is(Items.NAME_TAG));
            assertTrue(world.player.getInventory().getItem(2).is(ModRegistry.CROWN));

            // Mimic all takes my carried crown for slot 1, then meets the name tag in slot 2.
            GameWorld.hats(stand).setItem(0, GameWorld.hat(ModRegistry.TOPHAT));
            // The player now wears a crown in hat slot 0; the refusal leaves the second crown in
            // inventory slot 2.
            mine.setItem(0, GameWorld.hat(ModRegistry.CROWN));
            PacketDistributor.sendToServer(new HatStandMimicPayload(stand.getId(), -1, -1, true));
            world.tick(3);
            assertEquals("Copy to the stand rejected.", world.actionBar());
            assertTrue(world.player.getInventory().getItem(2).is(ModRegistry.CROWN));
        }
    }

    @Test
    void aMimicWriteThatDoesNotHoldRollsBackAndAReturnedHatWithNoRoomIsDropped() {
        try (GameWorld world = new GameWorld()) {
            HatDisplay stand = world.spawnStand();
            ExpandedSimpleContainer standHats = GameWorld.hats(stand);
            standHats.setItem(0, GameWorld.hat(ModRegistry.TOPHAT));
            GameWorld.hats(world.player).setItem(0, GameWorld.hat(ModRegistry.CROWN));
            world.openMenu(stand);
            // A one-element array lets the listener lambda read a flag the test changes later.
            boolean[] refusing = {true};
            // While refusing, any crown written into stand slot 0 is removed at once, so the
            // mimic's write does not hold.
            standHats.addListener(() -> {
                if (refusing[0] && standHats.getItem(0).is(ModRegistry.CROWN))
                    standHats.setItem(0, ItemStack.EMPTY);
            });

            // Mimic from slot 0 to slot 0: the checks after it find the top hat and the crown back
            // where they began.
            PacketDistributor.sendToServer(new HatStandMimicPayload(stand.getId(), 0, 0, false));
            world.tick(3);
            assertEquals("Copy to the stand failed; nothing was changed.", world.actionBar());
            assertTrue(standHats.getItem(0).is(ModRegistry.TOPHAT));
            assertTrue(GameWorld.hats(world.player).getItem(0).is(ModRegistry.CROWN));

            refusing[0] = false;
            // Full stacks in all 36 main inventory slots leave no room for the top hat coming back
            // from the stand.
            for (int slot = 0; slot < 36; slot++)
                world.player.getInventory().setItem(slot, new ItemStack(Items.NAME_TAG, 64));
            PacketDistributor.sendToServer(new HatStandMimicPayload(stand.getId(), -1, -1, true));
            world.tick(3);
            // The crown now holds on the stand, the player's hat slot is empty, and the top hat
            // lies in the world as an item entity.
            assertTrue(standHats.getItem(0).is(ModRegistry.CROWN));
            assertTrue(GameWorld.hats(world.player).getItem(0).isEmpty());
            assertTrue(world.server.overworld().getAllEntities().stream()
                    .anyMatch(entity -> entity instanceof ItemEntity item && item.getItem().is(ModRegistry.TOPHAT)));
        }
    }

    @Test
    void outOfRangeValuesAreClampedOnArrivalAndUnknownResultIdsReadAsRejected() {
        try (GameWorld world = new GameWorld()) {
            // Raw bytes bypass any client-side checks: every slot gets height 99, opacity NaN and
            // -500 for every other field, then false for the trailing boolean.
            world.player.connection.receive(bytes(HatSlotAdjustmentUpdatePayload.TYPE.id().toString(), buffer -> {
                for (int slot = 0; slot < HatSlotAdjustmentSet.SLOT_COUNT; slot++) {
                    for (int field = 0; field < HatSlotAdjustmentSet.FIELD_COUNT; field++)
                        buffer.writeDouble(field == HatSlotAdjustmentSet.FIELD_HEIGHT ? 99.0D : field == HatSlotAdjustmentSet.FIELD_OPACITY ? Double.NaN : -500.0D);
                    buffer.writeBoolean(false);
                }
            }));
            world.tick(2);
            HatSlotAdjustmentSet stored = HatSlotAdjustmentServerStore.adjustmentsFor(world.player);
            // Each field is held to its own range: height 99 becomes 2, NaN opacity becomes 100,
            // scale -500 becomes 0.5 and rotation Y -500 becomes -180.
            assertEquals(2.0D, stored.get(0, HatSlotAdjustmentSet.FIELD_HEIGHT));
            assertEquals(100.0D, stored.get(1, HatSlotAdjustmentSet.FIELD_OPACITY));
            assertEquals(0.5D, stored.get(2, HatSlotAdjustmentSet.FIELD_SCALE));
            assertEquals(-180.0D, stored.get(2, HatSlotAdjustmentSet.FIELD_ROTATION_Y));

            // Result id 42 is one the client does not know, so it is shown as the generic wear
            // rejection.
            world.minecraft.getConnection().receive(bytes(HatStandFullCopyResultPayload.TYPE.id().toString(), buffer -> {
                buffer.writeVarInt(42);
                buffer.writeBoolean(false);
            }));
            world.tick(1);
            assertEquals("Wear request rejected.", world.actionBar());
        }
    }

    /** A payload's bytes as they arrive: its id, then the body. */
    private static byte[] bytes(String id, Consumer<RegistryFriendlyByteBuf> body) {
        // Writes the payload id as a string of at most 32767 characters, then the body, and copies
        // out just the readable bytes.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        buffer.writeUtf(id, 32767);
        body.accept(buffer);
        byte[] bytes = new byte[buffer.readableBytes()];
        buffer.unwrap().readBytes(bytes);
        return bytes;
    }
}
