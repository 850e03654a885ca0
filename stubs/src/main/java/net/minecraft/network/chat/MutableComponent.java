// Stand-in for Minecraft's MutableComponent: text content plus appended siblings, written from
// this project's callers (stub host).
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MutableComponent implements Component {
    private static final Map<String, String> TRANSLATIONS = new ConcurrentHashMap<>();
    private static final Set<String> LOADED_NAMESPACES = ConcurrentHashMap.newKeySet();

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    private MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literalText(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatedText(String key, Object[] args) {
        return new MutableComponent(null, key, args == null ? new Object[0] : args.clone());
    }

    public MutableComponent append(Component sibling) {
        this.siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(this.key == null ? this.literal : this.translate());
        for (Component sibling : this.siblings)
            text.append(sibling.getString());
        return text.toString();
    }

    private String translate() {
        String pattern = lookup(this.key);
        if (pattern == null)
            return this.key;
        Object[] shown = new Object[this.args.length];
        for (int i = 0; i < this.args.length; i++)
            shown[i] = this.args[i] instanceof Component component ? component.getString() : String.valueOf(this.args[i]);
        try {
            return String.format(Locale.ROOT, pattern, shown);
        } catch (java.util.IllegalFormatException exception) {
            return pattern;
        }
    }

    /**
     * Keys name their namespace as one of their dot-separated parts (Minecraft's own keys may not, so
     * its file is read too); each namespace's file loads once.
     */
    private static String lookup(String key) {
        String found = TRANSLATIONS.get(key);
        if (found != null)
            return found;
        Set<String> namespaces = new HashSet<>(Arrays.asList(key.split("\\.")));
        namespaces.add("minecraft");
        for (String part : namespaces)
            if (LOADED_NAMESPACES.add(part))
                load(part);
        return TRANSLATIONS.get(key);
    }

    private static void load(String namespace) {
        if (!namespace.matches("[a-z0-9_.-]+"))
            return;
        String path = "assets/" + namespace + "/lang/en_us.json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null)
            loader = MutableComponent.class.getClassLoader();
        try (InputStream stream = loader.getResourceAsStream(path)) {
            if (stream == null)
                return;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet())
                TRANSLATIONS.putIfAbsent(entry.getKey(), entry.getValue().getAsString());
        } catch (Exception exception) {
            throw new IllegalStateException("Bad language file " + path, exception);
        }
    }

    @Override
    public String toString() {
        // The game's toString prints a debug form of the content and style; this stub prints the
        // shown text.
        return this.getString();
    }
}
