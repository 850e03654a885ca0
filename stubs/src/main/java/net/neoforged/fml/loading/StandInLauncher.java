// Stand-in for NeoForge's client launch (FML loading the mods and posting their registration events), written for this project's loader (stub host).
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferUploader;

import fonnymunkey.simplehats.common.entity.HatDisplay;
import fonnymunkey.simplehats.common.init.ModRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Loads the mods found on the class path as NeoForge's client does: sets the side, reads each
 * neoforge.mods.toml, finds the @Mod classes by scanning class files, constructs each with its own
 * mod bus, makes sure every listed mixin applied to its target, and posts the registration events.
 */
public final class StandInLauncher {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    /** Game ticks the start runs before its frame. */
    private static final int TICKS = 20;

    private static LoadReport report;
    private static final List<String> JEI_PLUGINS = new ArrayList<>();

    private StandInLauncher() {
    }

    /** Loads the mods once; later calls return the same report. */
    public static synchronized LoadReport load() {
        if (report != null) {
            return report;
        }
        if (!MixinAgent.isActive()) {
            throw new IllegalStateException("The loader agent is not running: start the JVM with -javaagent:<stand-in host jar>");
        }
        // The side is always the client here, where NeoForge sets it from the launch, so a
        // dedicated server gets DEDICATED_SERVER.
        FMLEnvironment.dist = Dist.CLIENT;
        LoadReport loaded = new LoadReport();
        ClassLoader loader = StandInLauncher.class.getClassLoader();
        for (ModsToml file : ModsToml.readAll(loader)) {
            ModScanner scanner = new ModScanner();
            scanner.scan(file.source());
            JEI_PLUGINS.addAll(scanner.jeiPlugins());
            // Mods are constructed in class path and file order, where NeoForge first sorts them
            // by their declared dependencies.
            for (String modId : file.modIds()) {
                String className = scanner.modClasses().get(modId);
                if (className == null) {
                    throw new IllegalStateException("No @Mod(\"" + modId + "\") class next to " + file.source());
                }
                construct(modId, className, loader);
                loaded.mods.put(modId, className);
            }
        }
        loaded.jeiPlugins.addAll(JEI_PLUGINS);
        checkMixins(loaded, loader);
        ModRegistrations.post(loaded);
        for (ModLoader.LoadedMod mod : ModLoader.mods()) {
            loaded.listeners.put("mod bus " + mod.modId(), mod.bus().listenerTypes());
        }
        loaded.listeners.put("game bus", ((EventBus) NeoForge.EVENT_BUS).listenerTypes());
        report = loaded;
        return report;
    }

    /** The classes marked @JeiPlugin in the scanned mods. */
    public static synchronized List<String> jeiPlugins() {
        return List.copyOf(JEI_PLUGINS);
    }

    private static void construct(String modId, String className, ClassLoader loader) {
        EventBus bus = new EventBus("mod bus " + modId);
        try {
            Class<?> type = Class.forName(className, true, loader);
            // Only a public constructor taking exactly an IEventBus works here; NeoForge also
            // accepts no parameters, or IEventBus, ModContainer and Dist in any mix.
            type.getConstructor(IEventBus.class).newInstance(bus);
            ModLoader.add(new ModLoader.LoadedMod(modId, bus));
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot construct mod " + modId + " (" + className + ")", exception);
        }
    }

    /**
     * Loads (without initialising) every class a listed mixin targets, so each mixin is applied
     * now, then checks that each listed mixin was applied to each of its targets.
     */
    private static void checkMixins(LoadReport loaded, ClassLoader loader) {
        Map<String, List<String>> targetsOf = new LinkedHashMap<>();
        Map<String, String> classOf = new LinkedHashMap<>();
        for (String configName : MixinAgent.configs()) {
            for (Map.Entry<String, String> mixin : listedMixins(configName, loader).entrySet()) {
                List<String> targets = mixinTargets(mixin.getValue(), loader);
                targetsOf.put(configName + ":" + mixin.getKey(), targets);
                classOf.put(configName + ":" + mixin.getKey(), mixin.getValue());
                for (String target : targets) {
                    try {
                        Class.forName(target, false, loader);
                    } catch (ClassNotFoundException exception) {
                        throw new IllegalStateException("Target " + target + " of mixin " + mixin.getValue() + " is missing", exception);
                    }
                }
            }
        }
        Map<String, List<String>> applied = StandInMixinService.applied();
        targetsOf.forEach((mixin, targets) -> {
            for (String target : targets) {
                if (!applied.getOrDefault(target, List.of()).contains(mixin)) {
                    throw new IllegalStateException("Mixin " + classOf.get(mixin) + " was not applied to " + target);
                }
            }
            loaded.mixins.put(classOf.get(mixin), String.join(", ", targets));
        });
    }

    /** Name in the config to class name, for the mixins a config lists (common and client; the host runs the client). */
    private static Map<String, String> listedMixins(String configName, ClassLoader loader) {
        try (InputStream in = loader.getResourceAsStream(configName)) {
            if (in == null) {
                throw new IllegalStateException("Mixin config " + configName + " is missing");
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            String prefix = json.get("package").getAsString() + ".";
            Map<String, String> mixins = new LinkedHashMap<>();
            for (String key : List.of("mixins", "client")) {
                if (json.get(key) instanceof JsonArray array) {
                    for (JsonElement name : array) {
                        mixins.put(name.getAsString(), prefix + name.getAsString());
                    }
                }
            }
            return mixins;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** The classes named in the mixin's @Mixin annotation (value and targets), read from its class file. */
    private static List<String> mixinTargets(String mixinClass, ClassLoader loader) {
        List<String> targets = new ArrayList<>();
        try (InputStream in = loader.getResourceAsStream(mixinClass.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new IllegalStateException("Mixin class " + mixinClass + " is missing");
            }
            new ClassReader(in.readAllBytes()).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (!MIXIN.equals(descriptor)) {
                        return null;
                    }
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String ignored, Object value) {
                                    if ("value".equals(name) && value instanceof Type type) {
                                        targets.add(type.getClassName());
                                    } else if ("targets".equals(name) && value instanceof String target) {
                                        targets.add(target.replace('/', '.'));
                                    }
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        if (targets.isEmpty()) {
            throw new IllegalStateException("Mixin " + mixinClass + " names no target");
        }
        return targets;
    }

    /**
     * The start: loads the mods, opens a world with the local player and one hat stand, runs some
     * ticks and one frame, and prints what was loaded, registered and run. Exits 0; a failure
     * exits 1 (a mixin that fails to apply stops the JVM from the agent, with 3).
     */
    public static void main(String[] args) {
        try {
            LoadReport loaded = load();
            for (String line : loaded.lines()) {
                System.out.println("[start] " + line);
            }
            for (String line : runWorld()) {
                System.out.println("[start] " + line);
            }
        } catch (Throwable error) {
            System.err.println("[start] failed");
            error.printStackTrace(System.err);
            System.exit(1);
        }
        System.exit(0);
    }

    private static List<String> runWorld() {
        Minecraft minecraft = Minecraft.getInstance();
        IntegratedServer server = new IntegratedServer(minecraft);
        String name = "Dev";
        ServerPlayer player = server.joinLocalPlayer(new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        HatDisplay stand = ModRegistry.HATDISPLAY.create(server.overworld());
        stand.setPos(player.getX() + 2.0D, player.getY(), player.getZ());
        server.overworld().addFreshEntity(stand);
        server.runTicks(TICKS);
        BufferUploader.reset();
        minecraft.gameRenderer.renderLevel(1.0F);
        List<BufferUploader.DrawnBatch> frame = BufferUploader.drawn();
        int vertices = frame.stream().mapToInt(batch -> batch.vertices().size()).sum();
        List<String> lines = new ArrayList<>();
        lines.add("world: local player " + name + " (id " + player.getId() + "), hat stand id " + stand.getId()
                + (minecraft.level.getEntity(stand.getId()) != null ? " (on the client too)" : " (missing on the client)"));
        lines.add("ran " + TICKS + " ticks, server tick count " + server.getTickCount());
        lines.add("one frame: " + frame.size() + " batches, " + vertices + " vertices");
        return lines;
    }
}
