// Stand-in for NeoForge's mod file scan (FML's annotation scan), written for this project's loader (stub host).
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Reads the class files of a mod (the class path root holding its neoforge.mods.toml) with ASM,
 * without loading them, and collects the @Mod classes (by mod id) and the @JeiPlugin classes.
 */
public final class ModScanner {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String JEI_PLUGIN = "Lmezz/jei/api/JeiPlugin;";

    private final Map<String, String> modClasses = new LinkedHashMap<>();
    private final List<String> jeiPlugins = new ArrayList<>();

    /** Mod id to the class name annotated @Mod with it. */
    public Map<String, String> modClasses() {
        return modClasses;
    }

    public List<String> jeiPlugins() {
        return jeiPlugins;
    }

    /** Scans the root (directory or jar) that holds the given neoforge.mods.toml. */
    public void scan(URL modsToml) {
        try {
            if ("jar".equals(modsToml.getProtocol())) {
                JarURLConnection connection = (JarURLConnection) modsToml.openConnection();
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        if (entry.getName().endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                read(in.readAllBytes());
                            }
                        }
                    }
                }
            } else {
                Path root = Path.of(modsToml.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(path -> path.toString().endsWith(".class")).sorted().toList()) {
                        read(Files.readAllBytes(file));
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot scan the mod holding " + modsToml, exception);
        } catch (URISyntaxException exception) {
            throw new IllegalArgumentException(modsToml.toString(), exception);
        }
    }

    private void read(byte[] bytes) {
        ClassReader reader = new ClassReader(bytes);
        String className = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                // Only @JeiPlugin and @Mod on a class itself are kept, the latter keyed by its
                // value, while FML's own scan records every annotation it reads on classes, fields
                // and methods in its scan data.
                if (JEI_PLUGIN.equals(descriptor)) {
                    jeiPlugins.add(className);
                } else if (MOD.equals(descriptor)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if ("value".equals(name)) {
                                modClasses.put((String) value, className);
                            }
                        }
                    };
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
