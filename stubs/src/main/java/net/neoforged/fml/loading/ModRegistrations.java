// Stand-in for the registration events NeoForge posts to the mod buses while the client starts, written for this project's loader (stub host).
package net.neoforged.fml.loading;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mezz.jei.library.JeiStandIn;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistration;

/** Posts the registration events to the constructed mods and hands the results to the game. */
final class ModRegistrations {
    private ModRegistrations() {
    }

    static void post(LoadReport report) {
        registerPayloads(report);
        registerClient(report);
    }

    /** Each mod bus gets its own event, so the payload types are known per mod. */
    private static void registerPayloads(LoadReport report) {
        for (ModLoader.LoadedMod mod : ModLoader.mods()) {
            RegisterPayloadHandlersEvent event = mod.bus().post(new RegisterPayloadHandlersEvent());
            List<LoadReport.Payload> payloads = new ArrayList<>();
            for (PayloadRegistration registration : event.registrations()) {
                payloads.add(new LoadReport.Payload(registration.id().toString(), registration.version(),
                        registration.direction() == PacketFlow.SERVERBOUND ? "play-to-server" : "play-to-client"));
            }
            report.payloads.put(mod.modId(), payloads);
        }
    }

    private static void registerClient(LoadReport report) {
        Minecraft minecraft = Minecraft.getInstance();

        RegisterKeyMappingsEvent keys = ModLoader.postEvent(new RegisterKeyMappingsEvent());
        for (KeyMapping mapping : keys.mappings()) {
            report.keyMappings.add(mapping.getName());
        }

        RegisterClientReloadListenersEvent reload = ModLoader.postEvent(new RegisterClientReloadListenersEvent());
        for (PreparableReloadListener listener : reload.listeners()) {
            minecraft.getResourceManager().registerReloadListener(listener);
            report.reloadListeners.add(listener.getClass().getName());
        }

        RegisterShadersEvent shaders = ModLoader.postEvent(new RegisterShadersEvent(minecraft.getResourceManager()));
        for (ShaderInstance shader : shaders.shaders()) {
            report.shaders.add(shader.getName());
        }

        Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skins = minecraft.getEntityRenderDispatcher().getSkinMap();
        ModLoader.postEvent(new EntityRenderersEvent.AddLayers(skins));
        for (PlayerSkin.Model model : PlayerSkin.Model.values()) {
            report.layers.put("player renderer " + model, layerNames(skins.get(model)));
        }

        JeiStandIn.start(StandInLauncher.jeiPlugins());
    }

    /** The classes of the layers a living renderer holds (read for the record only). */
    private static List<String> layerNames(EntityRenderer<?> renderer) {
        List<String> names = new ArrayList<>();
        if (renderer instanceof LivingEntityRenderer<?, ?>) {
            try {
                Field field = LivingEntityRenderer.class.getDeclaredField("layers");
                field.setAccessible(true);
                for (Object layer : (List<?>) field.get(renderer)) {
                    names.add(layer.getClass().getName());
                }
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot read the layers of " + renderer, exception);
            }
        }
        return names;
    }
}
