// Stand-in for NeoForge's loading record (what FML logs while loading), written for this project's loader (stub host).
package net.neoforged.fml.loading;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What the launcher loaded, registered and applied, for the start log and the tests. */
public final class LoadReport {
    /** One payload type a mod registered. */
    public record Payload(String type, String version, String direction) {
    }

    /** Mod id to its @Mod class, in construction order. */
    public final Map<String, String> mods = new LinkedHashMap<>();
    /** Mod id to the payload types it registered. */
    public final Map<String, List<Payload>> payloads = new LinkedHashMap<>();
    /** Each mixin class listed in the configs to the target(s) it was applied to. */
    public final Map<String, String> mixins = new LinkedHashMap<>();
    public final List<String> keyMappings = new ArrayList<>();
    /** Player renderer (skin model) to the layer classes it holds after AddLayers. */
    public final Map<String, List<String>> layers = new LinkedHashMap<>();
    public final List<String> shaders = new ArrayList<>();
    public final List<String> reloadListeners = new ArrayList<>();
    /** Bus name to the event types its listeners take. */
    public final Map<String, List<String>> listeners = new LinkedHashMap<>();
    public final List<String> jeiPlugins = new ArrayList<>();

    /** A short log: one line per mod, payload group, mixin target and registration. */
    public List<String> lines() {
        List<String> lines = new ArrayList<>();
        mods.forEach((id, type) -> lines.add("mod " + id + " constructed: " + type));
        payloads.forEach((id, list) -> lines.add("payloads of " + id + " (" + list.size() + "): "
                + list.stream().map(payload -> payload.type() + " v" + payload.version() + " " + payload.direction()).toList()));
        Map<String, List<String>> byTarget = new LinkedHashMap<>();
        mixins.forEach((mixin, target) -> byTarget.computeIfAbsent(target, key -> new ArrayList<>())
                .add(mixin.substring(mixin.lastIndexOf('.') + 1)));
        lines.add("mixins applied: " + mixins.size());
        byTarget.forEach((target, list) -> lines.add("  " + target + " <- " + list));
        lines.add("key mappings: " + keyMappings);
        layers.forEach((renderer, list) -> lines.add("layers of " + renderer + ": " + list));
        lines.add("shaders: " + shaders);
        lines.add("reload listeners: " + reloadListeners.size());
        listeners.forEach((bus, types) -> lines.add("listeners on " + bus + ": " + types.stream()
                .map(type -> type.substring(type.lastIndexOf('.') + 1)).toList()));
        lines.add("JEI plugins: " + jeiPlugins);
        return lines;
    }
}
