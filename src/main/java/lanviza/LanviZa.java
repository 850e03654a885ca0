/*
 * The mod's entry point: it registers two network payloads, a start-tracking listener and, on the
 * client only, a client setup class loaded by reflection. A skin name goes from the client as a
 * name payload; the server checks it against the player's open Accessories menu and stores it
 * through HatStandSupport, which broadcasts a sync payload. Players who begin tracking a stand, or
 * who open its menu, get the current name. Client-only classes are reached only by name, so common
 * code never links to them.
 */
package lanviza;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import io.wispforest.accessories.menu.variants.AccessoriesMenuBase;

import java.lang.reflect.InvocationTargetException;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@Mod(LanviZa.MOD_ID)
public final class LanviZa {
	public static final String MOD_ID = "simplehats_on_hats";

	public LanviZa(IEventBus modBus) {
		modBus.addListener(LanviZa::registerPayloads);
		NeoForge.EVENT_BUS.addListener(LanviZa::onStartTracking);
		if (FMLEnvironment.dist == Dist.CLIENT)
			registerClient(modBus);
	}

	/** Registers the skin name request and skin sync payloads. */
	private static void registerPayloads(RegisterPayloadHandlersEvent event) {
		PayloadRegistrar registrar = event.registrar("1.3");
		registrar.playToServer(HatStandSkinNamePayload.TYPE, HatStandSkinNamePayload.STREAM_CODEC,
				LanviZa::handleSkinNamePayload);
		registrar.playToClient(HatStandSkinSyncPayload.TYPE, HatStandSkinSyncPayload.STREAM_CODEC,
				LanviZa::handleSkinSyncPayload);
	}

	/** The open menu's target and the player's access are checked rather than trusting the packet. */
	private static void handleSkinNamePayload(HatStandSkinNamePayload payload, IPayloadContext context) {
		// The work is queued so the checks and the write run on the game thread rather than the
		// network thread.
		context.enqueueWork(() -> {
			Player player = context.player();
			// The name is applied only if the player's open menu targets this same stand, the menu
			// is still valid and the player may interact at the stand's position.
			if (player.containerMenu instanceof AccessoriesMenuBase menu
					&& menu.targetEntity() instanceof HatDisplay stand
					&& stand.getId() == payload.entityId()
					&& menu.stillValid(player)
					&& stand.level().mayInteract(player, stand.blockPosition())) {
				// Invalid names are normalized to empty inside setSkinUsername, which also syncs
				// the change to trackers.
				HatStandSupport.setSkinUsername(stand, payload.username());
			}
		});
	}

	private static void handleSkinSyncPayload(HatStandSkinSyncPayload payload, IPayloadContext context) {
		// Ignored on the dedicated server; on the client, the handler class is found by name so
		// this common class never links to client code.
		if (FMLEnvironment.dist == Dist.CLIENT)
			context.enqueueWork(() -> {
				try {
					Class<?> handlers = Class.forName("lanviza.client.ClientPayloadHandlers");
					handlers.getMethod("handleSkinSync", HatStandSkinSyncPayload.class).invoke(null, payload);
				} catch (InvocationTargetException exception) {
					throw new IllegalStateException("Client payload handler failed", exception.getCause());
				} catch (ReflectiveOperationException ignored) {
				}
			});
	}

	private static void onStartTracking(PlayerEvent.StartTracking event) {
		if (event.getTarget() instanceof HatDisplay stand
				&& event.getEntity() instanceof ServerPlayer player)
			syncSkinUsernameToPlayer(stand, player);
	}

	public static void syncSkinUsernameToTracking(HatDisplay stand) {
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(stand,
				new HatStandSkinSyncPayload(stand.getId(), HatStandSupport.skinUsername(stand)));
	}

	public static void syncSkinUsernameToPlayer(HatDisplay stand, Player player) {
		// Non-server players are skipped, which makes this a no-op when called on the client.
		if (player instanceof ServerPlayer serverPlayer)
			PacketDistributor.sendToPlayer(serverPlayer,
					new HatStandSkinSyncPayload(stand.getId(), HatStandSupport.skinUsername(stand)));
	}

	private static void registerClient(IEventBus modBus) {
		try {
			Class<?> client = Class.forName("lanviza.client.ClientRegistration");
			client.getMethod("register", IEventBus.class).invoke(null, modBus);
		} catch (ReflectiveOperationException exception) {
			// Unlike the payload handler, a missing client registration class stops mod loading.
			throw new IllegalStateException("Failed to register SimpleHats on Hats client renderer", exception);
		}
	}
}
