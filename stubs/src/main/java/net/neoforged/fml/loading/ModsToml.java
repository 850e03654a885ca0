// Stand-in for NeoForge's mods.toml reading (FML's mod file info), written for this project's loader (stub host).
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;

/** The parts of a META-INF/neoforge.mods.toml the host uses: where it is, its mod ids, its mixin configs. */
public record ModsToml(URL source, List<String> modIds, List<String> mixinConfigs) {
    public static final String PATH = "META-INF/neoforge.mods.toml";

    /** Reads each neoforge.mods.toml the class loader sees, in class path order. */
    public static List<ModsToml> readAll(ClassLoader loader) {
        List<ModsToml> files = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources(PATH))) {
                try (InputStream in = url.openStream()) {
                    UnmodifiableConfig toml = new TomlParser().parse(in);
                    files.add(new ModsToml(url, values(toml, "mods", "modId"), values(toml, "mixins", "config")));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot read " + PATH, exception);
        }
        return files;
    }

    /** The value of one key in each table of an array of tables ([[name]]). */
    private static List<String> values(UnmodifiableConfig toml, String arrayName, String key) {
        List<String> values = new ArrayList<>();
        if (toml.get(arrayName) instanceof List<?> tables) {
            for (Object table : tables) {
                // A table without the key adds null, so List.copyOf throws NullPointerException;
                // FML instead reports the missing modId as an invalid mod file.
                values.add(((UnmodifiableConfig) table).get(key));
            }
        }
        return List.copyOf(values);
    }
}
