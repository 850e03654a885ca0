// Stand-in for Accessories' data loading (slot types and entity bindings), written from this project's callers (stub host).
package io.wispforest.accessories.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.wispforest.accessories.api.slot.SlotType;

import net.minecraft.resources.ResourceLocation;

/**
 * Reads every {@code data/<namespace>/accessories/slot/<slot>.json} ({@code amount}, {@code validators})
 * and {@code data/<namespace>/accessories/entity/*.json} ({@code entities}, {@code slots}) on the class path, once.
 */
public final class AccessoriesData {
    private static final String SLOT_DIR = "/accessories/slot/";
    private static final String ENTITY_DIR = "/accessories/entity/";

    private record SlotTypeImpl(String name, int amount, Set<ResourceLocation> validators) implements SlotType {
    }

    private static Map<String, SlotType> slotTypes;
    private static Map<ResourceLocation, Set<String>> entitySlots;

    private AccessoriesData() {
    }

    /** The slot types bound to the entity type, in binding order; empty when none. */
    public static synchronized List<SlotType> slotsFor(ResourceLocation entityType) {
        if (slotTypes == null)
            load();
        List<SlotType> result = new ArrayList<>();
        for (String slot : entitySlots.getOrDefault(entityType, Set.of())) {
            SlotType type = slotTypes.get(slot);
            if (type == null)
                throw new IllegalStateException("Entity binding names unknown accessory slot '" + slot + "'");
            result.add(type);
        }
        return result;
    }

    /**
     * Reads the slot and entity files from the class path only, on the first slotsFor call, and
     * keeps the result for the rest of the process, unlike Accessories, which loads them from data
     * packs through reload listeners and rebuilds them on each data reload.
     */
    private static void load() {
        Map<String, SlotType> slots = new LinkedHashMap<>();
        Map<ResourceLocation, Set<String>> bindings = new LinkedHashMap<>();
        for (Map.Entry<String, JsonObject> file : readDataFiles().entrySet()) {
            String path = file.getKey();
            JsonObject json = file.getValue();
            if (path.contains(SLOT_DIR)) {
                String name = path.substring(path.lastIndexOf('/') + 1, path.length() - ".json".length());
                Set<ResourceLocation> validators = new LinkedHashSet<>();
                if (json.has("validators")) {
                    for (JsonElement element : json.getAsJsonArray("validators"))
                        validators.add(ResourceLocation.parse(element.getAsString()));
                }
                slots.put(name, new SlotTypeImpl(name, json.get("amount").getAsInt(), Set.copyOf(validators)));
            } else {
                for (JsonElement entity : json.getAsJsonArray("entities")) {
                    Set<String> bound = bindings.computeIfAbsent(ResourceLocation.parse(entity.getAsString()), key -> new LinkedHashSet<>());
                    for (JsonElement slot : json.getAsJsonArray("slots"))
                        bound.add(slot.getAsString());
                }
            }
        }
        slotTypes = slots;
        entitySlots = bindings;
    }

    /** Path (from "data/") to parsed JSON of each slot or entity file, sorted by path. */
    private static Map<String, JsonObject> readDataFiles() {
        Map<String, JsonObject> files = new java.util.TreeMap<>();
        try {
            Enumeration<URL> roots = AccessoriesData.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                            if (isDataFile(entry.getName())) {
                                try (InputStream in = jar.getInputStream(entry)) {
                                    files.put(entry.getName(), parse(in));
                                }
                            }
                        }
                    }
                } else {
                    Path base = Path.of(root.toURI()).getParent();
                    try (Stream<Path> walk = Files.walk(base.resolve("data"))) {
                        for (Path file : walk.filter(Files::isRegularFile).toList()) {
                            String name = base.relativize(file).toString().replace('\\', '/');
                            if (isDataFile(name)) {
                                try (InputStream in = Files.newInputStream(file)) {
                                    files.put(name, parse(in));
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        return files;
    }

    private static boolean isDataFile(String name) {
        return name.startsWith("data/") && name.endsWith(".json") && (name.contains(SLOT_DIR) || name.contains(ENTITY_DIR));
    }

    private static JsonObject parse(InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
