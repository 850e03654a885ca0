// Stand-in for NeoForge's ModLoader, written from this project's callers (stub host).
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.Event;

/** The constructed mods and their mod buses. */
public final class ModLoader {
    /** One constructed mod: its id and its own mod bus. */
    public record LoadedMod(String modId, EventBus bus) {
    }

    private static final List<LoadedMod> MODS = new ArrayList<>();

    private ModLoader() {
    }

    public static synchronized void add(LoadedMod mod) {
        MODS.add(mod);
    }

    public static synchronized List<LoadedMod> mods() {
        return List.copyOf(MODS);
    }

    /** Posts the event on each mod's bus, in mod order. */
    public static <T extends Event> T postEvent(T event) {
        // Any Event is posted here, where NeoForge's ModLoader.postEvent takes only IModBusEvent
        // types.
        for (LoadedMod mod : mods()) {
            mod.bus().post(event);
        }
        return event;
    }
}
