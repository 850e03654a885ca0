/*
 * Sets up this mod's network messages and server event hooks. The constructor registers payload
 * types on the mod bus and hooks player tracking and logout on the game bus. Server-bound messages
 * (slot and stand adjustment updates, full copy, slot match, mimic) are queued onto the game
 * thread and passed to server helpers only when the sender is a ServerPlayer. Client-bound
 * messages go by reflection to static methods on client handler classes looked up by name, so this
 * class never links client code directly. Tracking events send stored adjustments to a player who
 * starts watching another player or a hat stand, and logout drops that player's stored
 * adjustments.
 */
package lanviza.skinfix;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The annotation value is the mod id NeoForge uses to find and construct this class when the mod
 * loads.
 */
@Mod(LanviZaSkinFix.MOD_ID)
public final class LanviZaSkinFix {

    public static final String MOD_ID = "simplehats_on_hats_skinfix";

    /**
     * NeoForge passes in the mod's own event bus. Payload registration is a mod-bus event, while
     * tracking and logout are game events on NeoForge.EVENT_BUS, so the listeners are split across
     * both buses.
     */
    public LanviZaSkinFix(IEventBus modBus) {
        modBus.addListener(this::registerPayloads);
        NeoForge.EVENT_BUS.addListener(this::handleStartTracking);
        NeoForge.EVENT_BUS.addListener(this::handlePlayerLoggedOut);
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
            // Client and server compare this version string when they connect. Changing any
            // payload or codec below should come with a new string, so builds that disagree on the
            // wire format are refused instead of misreading data.
            PayloadRegistrar registrar = event.registrar("1.3");
        // playToClient handlers run on the receiving client, and playToServer handlers run on the
        // server; each payload type is bound once to its codec and handler here.
        registrar.playToClient(
                HatStandSkinProfilePayload.TYPE,
                HatStandSkinProfilePayload.STREAM_CODEC,
                this::handleSkinProfilePayload
        );
        registrar.playToServer(
                HatSlotAdjustmentUpdatePayload.TYPE,
                HatSlotAdjustmentUpdatePayload.STREAM_CODEC,
                this::handleHatSlotAdjustmentUpdate
        );
        registrar.playToClient(
                HatSlotAdjustmentSyncPayload.TYPE,
                HatSlotAdjustmentSyncPayload.STREAM_CODEC,
                this::handleHatSlotAdjustmentSync
        );
        registrar.playToServer(
                HatStandAdjustmentUpdatePayload.TYPE,
                HatStandAdjustmentUpdatePayload.STREAM_CODEC,
                this::handleHatStandAdjustmentUpdate
        );
        registrar.playToServer(
                HatStandFullCopyPayload.TYPE,
                HatStandFullCopyPayload.STREAM_CODEC,
                this::handleHatStandFullCopy
        );
        registrar.playToServer(
                HatStandSlotMatchPayload.TYPE,
                HatStandSlotMatchPayload.STREAM_CODEC,
                this::handleHatStandSlotMatch
        );
        registrar.playToServer(
                HatStandMimicPayload.TYPE,
                HatStandMimicPayload.STREAM_CODEC,
                this::handleHatStandMimic
        );
        registrar.playToClient(
                HatStandAdjustmentSyncPayload.TYPE,
                HatStandAdjustmentSyncPayload.STREAM_CODEC,
                this::handleHatStandAdjustmentSync
        );
        registrar.playToClient(
                HatStandFullCopyResultPayload.TYPE,
                HatStandFullCopyResultPayload.STREAM_CODEC,
                this::handleHatStandFullCopyResult
        );
        registrar.playToClient(
                HatStandSlotMatchResultPayload.TYPE,
                HatStandSlotMatchResultPayload.STREAM_CODEC,
                this::handleHatStandSlotMatchResult
        );
        registrar.playToClient(
                HatStandMimicResultPayload.TYPE,
                HatStandMimicResultPayload.STREAM_CODEC,
                this::handleHatStandMimicResult
        );
    }

    /**
     * Payload handlers are called off the game thread, so the work is queued with enqueueWork
     * before touching entities. The instanceof check drops the message when the context player is
     * not a ServerPlayer.
     */
    private void handleHatStandMimic(HatStandMimicPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                HatStandMimicServer.handle(player, payload);
            }
        });
    }

    private void handleHatStandMimicResult(HatStandMimicResultPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            try {
                // Looking the client class up by its name string keeps it from loading on a
                // dedicated server, where the lookup fails and the message is ignored.
                Class<?> handlerClass = Class.forName("lanviza.skinfix.client.ClientHatSlotAdjustmentPayloadHandlers");
                // invoke is called with a null target, so the client method must be public and
                // static and take exactly this payload type.
                handlerClass.getMethod("handleHatStandMimicResult", HatStandMimicResultPayload.class).invoke(null, payload);
            } catch (InvocationTargetException exception) {
                throw new IllegalStateException("Client payload handler failed", exception.getCause());
            } catch (ReflectiveOperationException ignored) {
                // Client handler unavailable.
            }
        });
    }

    private void handleSkinProfilePayload(HatStandSkinProfilePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            try {
                Class<?> handlerClass = Class.forName("lanviza.skinfix.client.ClientSkinProfilePayloadHandlers");
                Method handle = handlerClass.getMethod("handleSkinProfile", HatStandSkinProfilePayload.class);
                handle.invoke(null, payload);
            } catch (InvocationTargetException exception) {
                throw new IllegalStateException("Client payload handler failed", exception.getCause());
            } catch (ReflectiveOperationException ignored) {
                // Client handler unavailable.
            }
        });
    }

    private void handleHatSlotAdjustmentUpdate(HatSlotAdjustmentUpdatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                // The adjustments come straight from the client message; the store records them
                // for this player and sends them on to others.
                HatSlotAdjustmentServerStore.updateAndBroadcast(player, payload.adjustments());
            }
        });
    }

    private void handleHatSlotAdjustmentSync(HatSlotAdjustmentSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            try {
                Class<?> handlerClass = Class.forName("lanviza.skinfix.client.ClientHatSlotAdjustmentPayloadHandlers");
                Method handle = handlerClass.getMethod("handleHatSlotAdjustmentSync", HatSlotAdjustmentSyncPayload.class);
                handle.invoke(null, payload);
            } catch (InvocationTargetException exception) {
                throw new IllegalStateException("Client payload handler failed", exception.getCause());
            } catch (ReflectiveOperationException ignored) {
                // Client handler unavailable.
            }
        });
    }

    private void handleHatStandAdjustmentUpdate(HatStandAdjustmentUpdatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                // The entity id is chosen by the client, so HatStandAdjustmentServerSync.update is
                // the step that has to resolve and check it.
                HatStandAdjustmentServerSync.update(player, payload.entityId(), payload.adjustments());
            }
        });
    }

    private void handleHatStandAdjustmentSync(HatStandAdjustmentSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            try {
                Class<?> handlerClass = Class.forName("lanviza.skinfix.client.ClientHatSlotAdjustmentPayloadHandlers");
                Method handle = handlerClass.getMethod("handleHatStandAdjustmentSync", HatStandAdjustmentSyncPayload.class);
                handle.invoke(null, payload);
            } catch (InvocationTargetException exception) {
                throw new IllegalStateException("Client payload handler failed", exception.getCause());
            } catch (ReflectiveOperationException ignored) {
                // Client handler unavailable.
            }
        });
    }

    private void handleHatStandFullCopy(HatStandFullCopyPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                // Full copy and single-slot match share HatStandFullCopyServer: this one uses
                // handle, and the slot match below uses handleSingle.
                HatStandFullCopyServer.handle(player, payload);
            }
        });
    }

    private void handleHatStandSlotMatch(HatStandSlotMatchPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (contextPlayer instanceof ServerPlayer player) {
                HatStandFullCopyServer.handleSingle(player, payload);
            }
        });
    }

    private void handleHatStandFullCopyResult(HatStandFullCopyResultPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            try {
                Class<?> handlerClass = Class.forName("lanviza.skinfix.client.ClientHatSlotAdjustmentPayloadHandlers");
                Method handle = handlerClass.getMethod("handleHatStandFullCopyResult", HatStandFullCopyResultPayload.class);
                handle.invoke(null, payload);
            } catch (InvocationTargetException exception) {
                throw new IllegalStateException("Client payload handler failed", exception.getCause());
            } catch (ReflectiveOperationException ignored) {
                // Client handler unavailable.
            }
        });
    }

    private void handleHatStandSlotMatchResult(HatStandSlotMatchResultPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            try {
                Class<?> handlerClass = Class.forName("lanviza.skinfix.client.ClientHatSlotAdjustmentPayloadHandlers");
                Method handle = handlerClass.getMethod("handleHatStandSlotMatchResult", HatStandSlotMatchResultPayload.class);
                handle.invoke(null, payload);
            } catch (InvocationTargetException exception) {
                throw new IllegalStateException("Client payload handler failed", exception.getCause());
            } catch (ReflectiveOperationException ignored) {
                // Client handler unavailable.
            }
        });
    }

    /**
     * The event's entity is the player who starts tracking, and its target is the entity now in
     * view. Both checks run independently, so a target matching either type gets its matching data
     * sent to the watcher.
     */
    private void handleStartTracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer watcher) {
            if (event.getTarget() instanceof Player tracked) {
                HatSlotAdjustmentServerStore.syncTrackedPlayerTo(watcher, tracked);
            }
            if (event.getTarget() instanceof HatDisplay stand) {
                HatStandAdjustmentServerSync.syncTo(watcher, stand);
            }
        }
    }

    private void handlePlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // This runs for every logout, so the store must tolerate players it never stored.
        HatSlotAdjustmentServerStore.remove(event.getEntity());
    }
}
