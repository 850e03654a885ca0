package lanviza;

import com.mojang.authlib.GameProfile;

import fonnymunkey.simplehats.common.entity.HatDisplay;
import fonnymunkey.simplehats.common.init.ModRegistry;

import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.impl.ExpandedSimpleContainer;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.fml.loading.StandInLauncher;

/** A world for one test: both mods loaded, the local player "Dev" joined at the origin. */
public final class GameWorld implements AutoCloseable {
    public final Minecraft minecraft = Minecraft.getInstance();
    public final IntegratedServer server;
    public final ServerPlayer player;

    static {
        // Each test class (a JVM of its own) starts from the default config file, not one that an
        // earlier class left.
        new java.io.File("config", "simplehats_on_hats_adjustments.json").delete();
    }

    public GameWorld() {
        // Both mods are loaded first; everything after this uses their registries.
        StandInLauncher.load();
        this.server = new IntegratedServer(this.minecraft);
        this.player = this.server.joinLocalPlayer(new GameProfile(UUID.randomUUID(), "Dev"));
        // Two ticks let the join finish on both sides before the test starts.
        this.tick(2);
    }

    public void tick(int ticks) {
        this.server.runTicks(ticks);
    }

    /** A stand spawned on the server two blocks ahead; its client copy exists after the next tick. */
    public HatDisplay spawnStand() {
        HatDisplay stand = ModRegistry.HATDISPLAY.create(this.server.overworld());
        // The stand is placed two blocks along z from the player at the origin, so the player
        // tracks it.
        stand.setPos(0.0D, 0.0D, 2.0D);
        this.server.overworld().addFreshEntity(stand);
        // One tick sends the spawn to the client.
        this.tick(1);
        return stand;
    }

    /** Another player whose connection records the payloads it is sent. */
    public ServerPlayer joinOther(String name) {
        ServerPlayer other = this.server.joinRemotePlayer(new GameProfile(UUID.randomUUID(), name));
        // The player is placed one block from the origin, so it tracks entities spawned near
        // there.
        other.setPos(1.0D, 0.0D, 0.0D);
        return other;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> T client(T serverCopy) {
        // This returns null until the client has received the entity. The cast is unchecked, so a
        // wrong T fails only at the caller.
        return (T) this.minecraft.level.getEntity(serverCopy.getId());
    }

    /** The local player right-clicks the stand's client copy with what it holds. */
    public void rightClick(HatDisplay stand) {
        HatDisplay target = this.client(stand);
        this.minecraft.gameMode.interactAt(this.minecraft.player, target, new EntityHitResult(target), InteractionHand.MAIN_HAND);
        // Two ticks let the interaction reach the server and its result come back.
        this.tick(2);
    }

    /** Empty hand on the stand: its menu opens on the server and its screen on the client. */
    public void openMenu(HatDisplay stand) {
        // Slot 8 is selected and emptied, so the click is made with an empty main hand.
        this.player.getInventory().selected = 8;
        this.player.getInventory().setItem(8, ItemStack.EMPTY);
        this.rightClick(stand);
    }

    public static ExpandedSimpleContainer hats(LivingEntity entity) {
        return AccessoriesCapability.get(entity).getContainers().get(HatStandSupport.SLOT_NAME).getAccessories();
    }

    public static ItemStack hat(Item item) {
        return new ItemStack(item);
    }

    /** The payloads of the given type the player's connection recorded. */
    public static <T extends CustomPacketPayload> List<T> received(ServerPlayer player, Class<T> type) {
        return player.connection.receivedPayloads().stream().filter(type::isInstance).map(type::cast).toList();
    }

    public String actionBar() {
        // This returns an empty string when no overlay message is shown.
        return this.minecraft.gui.getOverlayMessage() == null ? "" : this.minecraft.gui.getOverlayMessage().getString();
    }

    @Override
    public void close() {
        this.server.leaveLocalPlayer();
    }
}
