// Stand-in for NeoForge's RegisterKeyMappingsEvent, written from this project's callers (stub host).
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

/** Mod-bus event: mods add their key mappings to the game's list. */
public class RegisterKeyMappingsEvent extends net.neoforged.bus.api.Event {
    private final List<KeyMapping> mappings = new ArrayList<>();

    public void register(KeyMapping mapping) {
        mappings.add(mapping);
    }

    public List<KeyMapping> mappings() {
        return mappings;
    }
}
