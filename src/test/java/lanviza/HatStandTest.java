/*
 * Drives a hat stand through the same routes a player uses, against one integrated server whose
 * local player "Dev" joins once for the whole class. Each test gets a freshly spawned stand and
 * ticks the server after every action so the change reaches the client copy. Through these routes
 * the tests check placing hats, opening the stand's menu, the body and height buttons, saving and
 * loading, and slot rules. They also check the layout of the stand's client flag byte.
 */
package lanviza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import fonnymunkey.simplehats.common.entity.HatDisplay;
import fonnymunkey.simplehats.common.init.ModRegistry;

import io.wispforest.accessories.Accessories;
import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.client.gui.AccessoriesScreen;
import io.wispforest.accessories.impl.ExpandedSimpleContainer;
import io.wispforest.accessories.menu.AccessoriesMenuVariant;
import io.wispforest.accessories.menu.variants.AccessoriesMenu;
import io.wispforest.accessories.menu.slots.AccessorySlot;

import java.util.UUID;

import lanviza.skinfix.SkinProfileStore;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A hat stand used through the game's routes. */
class HatStandTest {
    /**
     * The server and the player are shared by every test in the class, so each test must leave the
     * player without a menu or screen open.
     */
    private static IntegratedServer server;
    private static ServerPlayer me;
    private HatDisplay stand;

    /**
     * Two ticks let the client finish joining before the first test interacts.
     */
    @BeforeAll
    static void joinWorld() {
        StandInLauncher.load();
        server = new IntegratedServer(mc());
        me = server.joinLocalPlayer(new GameProfile(UUID.randomUUID(), "Dev"));
        server.runTicks(2);
    }

    /**
     * Closes any screen left open so the local player leaves without one.
     */
    @AfterAll
    static void leaveWorld() {
        mc().setScreen(null);
        server.leaveLocalPlayer();
    }

    @BeforeEach
    void spawnStand() {
        // Some tests switch to creative or spectator, so every test starts in survival again.
        me.setGameMode(GameType.SURVIVAL);
        stand = ModRegistry.HATDISPLAY.create(server.overworld());
        // The stand is placed close enough to the player's spawn to be within reach.
        stand.setPos(1.0D, 0.0D, 1.0D);
        server.overworld().addFreshEntity(stand);
        // After two ticks the client copy of the stand exists.
        server.runTicks(2);
    }

    @AfterEach
    void removeStand() {
        // The client screen and the server container are both closed so the next test starts with
        // the inventory menu. Two ticks carry the stand's removal to the client.
        mc().setScreen(null);
        me.closeContainer();
        stand.discard();
        server.runTicks(2);
    }

    private static Minecraft mc() {
        return Minecraft.getInstance();
    }

    private HatDisplay clientStand() {
        // Looks the stand up by its network id, so this is the client's own copy rather than the
        // server entity.
        return (HatDisplay) mc().level.getEntity(stand.getId());
    }

    private static ExpandedSimpleContainer hats(HatDisplay hatDisplay) {
        // Returns the live container of the simplehat slot group, so writes go straight into the
        // stand's slots.
        return AccessoriesCapability.get(hatDisplay).getContainers().get("simplehat").getAccessories();
    }

    /** Right-clicks the client's stand with the given stack in hand, then lets both sides run. */
    private InteractionResult rightClick(ItemStack held) {
        // The hand is set on the server player, and one tick sends the new stack to the client
        // before the client interacts with the stand.
        me.setItemInHand(InteractionHand.MAIN_HAND, held);
        server.tick();
        // Only the client's result is returned. The server handles the interaction during the two
        // ticks that follow.
        InteractionResult clientResult = mc().gameMode.interactAt(mc().player, clientStand(), new EntityHitResult(clientStand()), InteractionHand.MAIN_HAND);
        server.runTicks(2);
        return clientResult;
    }

    private void openMenu() {
        // An empty hand is what makes a right-click open the stand's menu.
        rightClick(ItemStack.EMPTY);
    }

    private void clickButton(int buttonId) {
        // Sends the button id for the client's open menu, then ticks so the server applies it and
        // syncs the result back.
        mc().gameMode.handleInventoryButtonClick(mc().player.containerMenu.containerId, buttonId);
        server.runTicks(2);
    }

    /** Draws the client's stand once and counts the vertices drawn with the stand body's texture. */
    private int bodyVertices() {
        // Clears the batches recorded by earlier draws, so the count covers only this render.
        BufferUploader.reset();
        MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(new ByteBufferBuilder(256));
        // Full-bright packed light, with the stand drawn at the origin with a partial tick of 1.
        mc().getEntityRenderDispatcher().render(clientStand(), 0.0D, 0.0D, 0.0D, 0.0F, 1.0F, new PoseStack(), buffers, 0xF000F0);
        buffers.endBatch();
        // Only batches whose texture path contains "hatdisplay" are counted, so hats and the skin
        // head do not add to the total.
        return BufferUploader.drawn().stream()
                .filter(batch -> batch.renderType().texture().map(texture -> texture.getPath().contains("hatdisplay")).orElse(false))
                .mapToInt(batch -> batch.vertices().size()).sum();
    }

    @Test
    void hatInHandMovesLegacyHatThenOneHatOntoStand() {
        // The legacy single-hat slot of the stand is reached through a null equipment slot.
        stand.setItemSlot(null, new ItemStack(ModRegistry.CROWN));
        ItemStack held = new ItemStack(ModRegistry.TOPHAT, 2);

        // The client reports CONSUME for a hat placed on the stand.
        assertEquals(InteractionResult.CONSUME, rightClick(held));

        // The legacy crown moves into slot 0 first, and the held top hat goes into the next free
        // slot.
        assertSame(ModRegistry.CROWN, hats(stand).getItem(0).getItem());
        assertSame(ModRegistry.TOPHAT, hats(stand).getItem(1).getItem());
        // Only one hat is taken from a held stack of two, and the legacy slot is left empty.
        assertEquals(1, hats(stand).getItem(1).getCount());
        assertTrue(stand.getItemBySlot(null).isEmpty());
        assertEquals(1, me.getItemInHand(InteractionHand.MAIN_HAND).getCount());
        assertSame(ModRegistry.TOPHAT, hats(clientStand()).getItem(1).getItem());
        // Placing a hat opens no menu.
        assertSame(me.inventoryMenu, me.containerMenu);

        // In creative the hat is still added, now into slot 2, but the held stack keeps its count.
        me.setGameMode(GameType.CREATIVE);
        rightClick(me.getItemInHand(InteractionHand.MAIN_HAND));
        assertSame(ModRegistry.TOPHAT, hats(stand).getItem(2).getItem());
        assertEquals(1, me.getItemInHand(InteractionHand.MAIN_HAND).getCount());
    }

    @Test
    void emptyHandOpensStandMenuAndSendsSkinName() {
        ((HatStandSkinUsernameAccess) stand).lanviza$setSkinUsername("Notch");
        // Setting the name through the accessor does not reach the client; the client copy still
        // reads empty.
        assertEquals("", HatStandSupport.skinUsername(clientStand()));

        // Opening the menu is what sends the stored name to the client.
        openMenu();

        AccessoriesMenu serverMenu = assertInstanceOf(AccessoriesMenu.class, me.containerMenu);
        // Each side's menu targets its own copy of the stand, and both menus share one container
        // id.
        assertSame(stand, serverMenu.targetEntity());
        assertInstanceOf(AccessoriesScreen.class, mc().screen);
        AccessoriesMenu clientMenu = assertInstanceOf(AccessoriesMenu.class, mc().player.containerMenu);
        assertSame(clientStand(), clientMenu.targetEntity());
        assertEquals(serverMenu.containerId, clientMenu.containerId);
        assertEquals("Notch", HatStandSupport.skinUsername(clientStand()));
    }

    /** Menu side: the first four (armour) slots are off screen on both sides, the hat slots are not. */
    @Test
    void standMenuMovesArmourSlotsOffScreen() {
        openMenu();
        // The same layout is checked on the server menu and on the client menu.
        for (AccessoriesMenu menu : new AccessoriesMenu[] {(AccessoriesMenu) me.containerMenu, (AccessoriesMenu) mc().player.containerMenu}) {
            for (int i = 0; i < 4; i++)
                assertEquals(-3000, menu.slots.get(i).y);
            assertInstanceOf(AccessorySlot.class, menu.slots.get(4));
            // Slot 4 is the first accessory slot and stays on screen.
            assertTrue(menu.slots.get(4).y >= 0);
        }
    }

    @Test
    void fullStandTakesNoHatAndOpensMenu() {
        // All three slots are filled, so the stand has no free place for the held hat.
        for (int i = 0; i < 3; i++)
            hats(stand).setItem(i, new ItemStack(ModRegistry.CROWN));

        rightClick(new ItemStack(ModRegistry.TOPHAT));

        for (int i = 0; i < 3; i++)
            assertSame(ModRegistry.CROWN, hats(stand).getItem(i).getItem());
        // The held hat stays in hand, and the menu opens instead.
        assertEquals(1, me.getItemInHand(InteractionHand.MAIN_HAND).getCount());
        assertInstanceOf(AccessoriesScreen.class, mc().screen);
    }

    @Test
    void nameTagFallsThroughToTheStand() {
        // A name tag gets PASS on the client, which adds no hat and opens no menu.
        assertEquals(InteractionResult.PASS, rightClick(new ItemStack(Items.NAME_TAG)));
        assertTrue(hats(stand).isEmpty());
        assertSame(me.inventoryMenu, me.containerMenu);
        assertNull(mc().screen);
    }

    @Test
    void spectatorChangesNothing() {
        // In spectator mode neither a held hat nor an empty hand changes the stand or opens a
        // menu.
        me.setGameMode(GameType.SPECTATOR);
        rightClick(new ItemStack(ModRegistry.TOPHAT));
        rightClick(ItemStack.EMPTY);
        assertTrue(hats(stand).isEmpty());
        assertSame(me.inventoryMenu, me.containerMenu);
        assertNull(mc().screen);
    }

    /** Menu button 31001 toggles the body both ways, also on an empty stand; the hidden body is not drawn. */
    @Test
    void hideButtonTogglesBodyEvenOnEmptyStand() {
        openMenu();
        // The body is drawn before it is hidden, so a zero count after the toggle is caused by the
        // hide.
        assertTrue(bodyVertices() > 0);
        // Clicking the button once hides the body, and the hidden flag reaches the client copy.
        clickButton(HatStandSupport.TOGGLE_BODY_BUTTON_ID);
        assertTrue(HatStandSupport.isBodyHidden(stand));
        assertTrue(HatStandSupport.isBodyHidden(clientStand()));
        assertEquals(0, bodyVertices());

        // Slot changes run the menu's fallback, which the skin fix leaves off: the body stays hidden.
        hats(stand).setItem(0, new ItemStack(ModRegistry.CROWN));
        // Setting and then clearing slot 0 leaves the stand empty, yet the body flag is not reset.
        hats(stand).setItem(0, ItemStack.EMPTY);
        assertTrue(HatStandSupport.isBodyHidden(stand));

        // A second click shows the body again.
        clickButton(HatStandSupport.TOGGLE_BODY_BUTTON_ID);
        assertFalse(HatStandSupport.isBodyHidden(clientStand()));
    }

    /** Server side: button 31100 + i stores the height index i. */
    @Test
    void heightButtonsStoreIndex() {
        openMenu();
        // Button 31105 is the height button for index 5, and the index reaches both sides.
        clickButton(31105);
        assertEquals(5, HatStandSupport.heightOffsetIndex(stand));
        assertEquals(5, HatStandSupport.heightOffsetIndex(clientStand()));
    }

    /** Save then load keeps every field; absent keys (and a name over 16 characters) load as defaults. */
    @Test
    void saveAndLoadKeepStandState() {
        // Every stored field is set to a value that differs from its default before saving.
        hats(stand).setItem(0, new ItemStack(ModRegistry.CROWN));
        stand.setItemSlot(null, new ItemStack(ModRegistry.TOPHAT));
        HatStandSupport.setBodyHidden(stand, true);
        HatStandSupport.setHeightOffsetIndex(stand, 3);
        HatStandSupport.setSkinUsername(stand, "Notch");
        ResolvableProfile profile = new ResolvableProfile(new GameProfile(UUID.randomUUID(), "Notch"));
        SkinProfileStore.setSkinProfile(stand, profile);
        HatSlotAdjustmentSet adjustments = new HatSlotAdjustmentSet();
        adjustments.set(1, HatSlotAdjustmentSet.FIELD_HEIGHT, 1.5D);
        adjustments.setParticlesEnabled(2, false);
        HatStandAdjustmentStorage.set(stand, adjustments);

        HatDisplay loaded = ModRegistry.HATDISPLAY.create(server.overworld());
        // The saved tag is loaded into a new stand, so every value checked below must come from
        // the tag.
        loaded.load(stand.saveWithoutId(new CompoundTag()));

        assertTrue(HatStandSupport.isBodyHidden(loaded));
        assertTrue(loaded.getItemBySlot(null).is(ModRegistry.TOPHAT));
        assertEquals(3, HatStandSupport.heightOffsetIndex(loaded));
        assertEquals("Notch", HatStandSupport.skinUsername(loaded));
        assertEquals(profile.gameProfile().getId(), SkinProfileStore.skinProfile(loaded).gameProfile().getId());
        assertEquals(1.5D, HatStandAdjustmentStorage.get(loaded).get(1, HatSlotAdjustmentSet.FIELD_HEIGHT));
        assertFalse(HatStandAdjustmentStorage.get(loaded).particlesEnabled(2));

        HatDisplay fresh = ModRegistry.HATDISPLAY.create(server.overworld());
        CompoundTag tooLongName = new CompoundTag();
        // Seventeen characters is one more than the limit, so the name loads as empty.
        tooLongName.putString(HatStandSupport.SKIN_USERNAME_NBT_KEY, "Seventeen_chars_x");
        fresh.load(tooLongName);
        assertFalse(HatStandSupport.isBodyHidden(fresh));
        // A tag without the flag byte loads as not hidden, with the centre height index of 10, no
        // profile and default adjustments.
        assertEquals(10, HatStandSupport.heightOffsetIndex(fresh));
        assertEquals("", HatStandSupport.skinUsername(fresh));
        assertNull(SkinProfileStore.skinProfile(fresh));
        assertEquals(HatSlotAdjustmentSet.defaultValue(HatSlotAdjustmentSet.FIELD_HEIGHT),
                HatStandAdjustmentStorage.get(fresh).get(1, HatSlotAdjustmentSet.FIELD_HEIGHT));
    }

    /** In my own accessories menu the generic "hat" slot refuses a Simple Hat and takes other items. */
    @Test
    void genericHatSlotRefusesSimpleHats() {
        // Opens the player's own accessories menu, not a stand's, so the player's slot types are
        // tested.
        Accessories.openAccessoriesMenu(me, AccessoriesMenuVariant.ORIGINAL, me);
        AccessorySlot generic = accessorySlot("hat");
        assertFalse(generic.mayPlace(new ItemStack(ModRegistry.TOPHAT)));
        assertTrue(generic.mayPlace(new ItemStack(Items.NAME_TAG)));

        AccessorySlot simpleHat = accessorySlot("simplehat");
        assertTrue(simpleHat.mayPlace(new ItemStack(ModRegistry.TOPHAT)));
        assertFalse(simpleHat.mayPlace(new ItemStack(Items.NAME_TAG)));
    }

    private static AccessorySlot accessorySlot(String slotName) {
        // Returns the first accessory slot whose slot type has the given name, and throws if the
        // menu has none.
        return me.containerMenu.slots.stream()
                .filter(slot -> slot instanceof AccessorySlot accessory && accessory.accessoriesContainer().slotType().name().equals(slotName))
                .map(AccessorySlot.class::cast).findFirst().orElseThrow();
    }

    /** Rules: bit 0 is the hidden flag, bits 1-5 the height index plus one, raw 0 reads as the centre. */
    @Test
    void heightAndHiddenShareTheFlagByte() {
        // Index 0 is stored as 0 + 1 in bits 1 to 5, which gives the raw value 0b10.
        HatStandSupport.setHeightOffsetIndex(stand, 0);
        assertEquals((byte) 0b10, stand.getEntityData().get(HatDisplay.DATA_CLIENT_FLAGS));
        HatStandSupport.setBodyHidden(stand, true);
        // Index 25 is clamped to 20, which is stored as 21 << 1, with bit 0 set for hidden; the
        // raw value is 43.
        HatStandSupport.setHeightOffsetIndex(stand, 25);
        assertEquals((byte) ((21 << 1) | 1), stand.getEntityData().get(HatDisplay.DATA_CLIENT_FLAGS));
        assertEquals(20, HatStandSupport.heightOffsetIndex(stand));
        // A raw value of 1 has the hidden bit set and height bits of 0, which read as the centre
        // index 10.
        stand.getEntityData().set(HatDisplay.DATA_CLIENT_FLAGS, (byte) 1);
        assertEquals(10, HatStandSupport.heightOffsetIndex(stand));
        assertTrue(HatStandSupport.isBodyHidden(stand));
        // With the body hidden and the height at the centre index, hats render at y = 1.40.
        assertEquals(1.40D, HatStandSupport.hiddenHatRenderY(stand), 1e-9);
    }
}
