// Stand-in for NeoForge's RegisterClientReloadListenersEvent, written from this project's callers (stub host).
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;

/** Mod-bus event: mods add listeners that run on each client resource reload. */
public class RegisterClientReloadListenersEvent extends net.neoforged.bus.api.Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    public List<PreparableReloadListener> listeners() {
        return listeners;
    }
}
