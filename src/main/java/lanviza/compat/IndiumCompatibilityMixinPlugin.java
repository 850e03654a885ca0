/*
 * A Mixin config plugin that decides whether two renderer bridge mixins get applied. onLoad looks
 * up the installed Sodium and Indium mods and reads their item render context classes as ASM
 * trees, without loading them. It checks that the exact methods, bufferQuad calls and fields the
 * mixins rely on are present, then stores one flag per renderer. shouldApplyMixin later reads
 * those flags and rejects every other mixin name. Any read or parse failure turns a bridge off
 * instead of aborting startup.
 */
package lanviza.compat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

@Environment(EnvType.CLIENT)
public final class IndiumCompatibilityMixinPlugin implements IMixinConfigPlugin {
    private static final Logger LOGGER = LoggerFactory.getLogger("simplehats_on_hats/renderer_compat");
    /**
     * Internal class names use slashes, matching their form in bytecode owners and type
     * descriptors.
     */
    private static final String INDIUM_ITEM_CONTEXT = "link/infra/indium/renderer/render/ItemRenderContext";
    private static final String INDIUM_ABSTRACT_CONTEXT = "link/infra/indium/renderer/render/AbstractRenderContext";
    private static final String INDIUM_QUAD = "link/infra/indium/renderer/mesh/MutableQuadViewImpl";
    private static final String SODIUM_ITEM_CONTEXT = "net/caffeinemc/mods/sodium/client/render/frapi/render/ItemRenderContext";
    private static final String SODIUM_QUAD = "net/caffeinemc/mods/sodium/client/render/frapi/mesh/MutableQuadViewImpl";
    /**
     * Both flags default to false; onLoad sets them and shouldApplyMixin reads them.
     */
    private boolean indiumEnabled;
    private boolean sodiumEnabled;

    @Override
    public void onLoad(String mixinPackage) {
        FabricLoader loader = FabricLoader.getInstance();
        ModContainer sodium = loader.getModContainer("sodium").orElse(null);
        // The bridge is only enabled when Sodium is installed and its class shape matches. The log
        // line is only written when Sodium is present.
        this.sodiumEnabled = sodium != null && hasExpectedSodiumSurface(sodium);
        if (sodium != null) {
            LOGGER.info("Sodium FRAPI HSL compatibility bridge {}.", this.sodiumEnabled ? "enabled" : "disabled (unsupported Sodium surface)");
        }
        ModContainer indium = loader.getModContainer("indium").orElse(null);
        // A container whose metadata id is not exactly indium is not treated as Indium, so nothing
        // is logged and the bridge stays off.
        boolean realIndium = indium != null && "indium".equals(indium.getMetadata().getId());
        this.indiumEnabled = realIndium && hasExpectedIndiumSurface(indium);
        if (realIndium) {
            LOGGER.info("Indium HSL compatibility bridge {}.", this.indiumEnabled ? "enabled" : "disabled (unsupported Indium surface)");
        }
    }

    /**
     * renderQuad(quad)V on the item context must exist and make a virtual bufferQuad(quad, object)
     * call on that class. The abstract context must declare a matching bufferQuad. The item
     * context also needs an object field vertexConsumerProvider and three boolean flag fields.
     */
    private static boolean hasExpectedIndiumSurface(ModContainer indium) {
        try {
            ClassNode itemContext = readClass(indium, INDIUM_ITEM_CONTEXT);
            ClassNode abstractContext = readClass(indium, INDIUM_ABSTRACT_CONTEXT);
            if (itemContext == null || abstractContext == null) return false;

            if (!hasMethod(itemContext, "renderQuad", "(L" + INDIUM_QUAD + ";)V")) return false;
            if (!hasMethodCall(
                    itemContext,
                    "renderQuad",
                    "(L" + INDIUM_QUAD + ";)V",
                    INDIUM_ITEM_CONTEXT,
                    "bufferQuad",
                    INDIUM_QUAD
            )) return false;
            if (!hasQuadConsumerMethod(abstractContext, "bufferQuad", INDIUM_QUAD)) return false;

            return hasObjectField(itemContext, "vertexConsumerProvider")
                    && hasField(itemContext, "isDefaultTranslucent", "Z")
                    && hasField(itemContext, "isTranslucentDirect", "Z")
                    && hasField(itemContext, "isDefaultGlint", "Z");
        } catch (IOException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Same checks as for Indium, except that bufferQuad and the object field bufferSource must
     * both be on the item context class itself.
     */
    private static boolean hasExpectedSodiumSurface(ModContainer sodium) {
        try {
            ClassNode itemContext = readClass(sodium, SODIUM_ITEM_CONTEXT);
            if (itemContext == null) return false;

            String renderQuadDescriptor = "(L" + SODIUM_QUAD + ";)V";
            return hasMethod(itemContext, "renderQuad", renderQuadDescriptor)
                    && hasMethodCall(
                    itemContext,
                    "renderQuad",
                    renderQuadDescriptor,
                    SODIUM_ITEM_CONTEXT,
                    "bufferQuad",
                    SODIUM_QUAD
            )
                    && hasQuadConsumerMethod(itemContext, "bufferQuad", SODIUM_QUAD)
                    && hasObjectField(itemContext, "bufferSource")
                    && hasField(itemContext, "isDefaultTranslucent", "Z")
                    && hasField(itemContext, "isTranslucentDirect", "Z")
                    && hasField(itemContext, "isDefaultGlint", "Z");
        } catch (IOException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Resolves the class file inside the mod's own files via findPath and returns null when it is
     * absent. SKIP_FRAMES and SKIP_DEBUG drop data the checks never read.
     */
    private static ClassNode readClass(ModContainer container, String internalName) throws IOException {
        Optional<Path> classPath = container.findPath(internalName + ".class");
        if (classPath.isEmpty()) return null;
        try (InputStream stream = Files.newInputStream(classPath.get())) {
            if (stream == null) return null;
            ClassNode node = new ClassNode();
            new ClassReader(stream).accept(node, ClassReader.SKIP_FRAMES | ClassReader.SKIP_DEBUG);
            return node;
        }
    }

    private static boolean hasMethod(ClassNode node, String name, String descriptor) {
        for (MethodNode method : node.methods) {
            if (name.equals(method.name) && descriptor.equals(method.desc)) return true;
        }
        return false;
    }

    private static boolean hasField(ClassNode node, String name, String descriptor) {
        for (FieldNode field : node.fields) {
            if (name.equals(field.name) && descriptor.equals(field.desc)) return true;
        }
        return false;
    }

    /**
     * Matches by name only and accepts any class or interface type; array and primitive fields
     * fail.
     */
    private static boolean hasObjectField(ClassNode node, String name) {
        for (FieldNode field : node.fields) {
            if (name.equals(field.name) && Type.getType(field.desc).getSort() == Type.OBJECT) return true;
        }
        return false;
    }

    /**
     * Passes if any method with this name, whatever its overloads, has a (quad, object)V
     * descriptor.
     */
    private static boolean hasQuadConsumerMethod(ClassNode node, String name, String quadInternalName) {
        for (MethodNode method : node.methods) {
            if (name.equals(method.name) && isQuadConsumerDescriptor(method.desc, quadInternalName)) return true;
        }
        return false;
    }

    /**
     * Scans only the method with the exact name and descriptor. A match needs an INVOKEVIRTUAL
     * whose owner equals owner, whose name is calledName and whose descriptor is (quad, object)V.
     * Other opcodes or owners don't count.
     */
    private static boolean hasMethodCall(
            ClassNode node,
            String methodName,
            String methodDescriptor,
            String owner,
            String calledName,
            String quadInternalName
    ) {
        for (MethodNode method : node.methods) {
            if (!methodName.equals(method.name) || !methodDescriptor.equals(method.desc)) continue;
            for (AbstractInsnNode instruction : method.instructions) {
                if (instruction instanceof MethodInsnNode call
                        && call.getOpcode() == Opcodes.INVOKEVIRTUAL
                        && owner.equals(call.owner)
                        && calledName.equals(call.name)
                        && isQuadConsumerDescriptor(call.desc, quadInternalName)) return true;
            }
        }
        return false;
    }

    /**
     * Example: (L<quad>;Ljava/lang/Object;)V passes. A primitive second argument, a third argument
     * or a non-void return fails. The second argument only has to be some object type.
     */
    private static boolean isQuadConsumerDescriptor(String descriptor, String quadInternalName) {
        Type methodType = Type.getMethodType(descriptor);
        Type[] arguments = methodType.getArgumentTypes();
        return methodType.getReturnType().getSort() == Type.VOID
                && arguments.length == 2
                && arguments[0].getSort() == Type.OBJECT
                && quadInternalName.equals(arguments[0].getInternalName())
                && arguments[1].getSort() == Type.OBJECT;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Matches on the end of the mixin class name. Mixin calls onLoad before this method, so
        // the flags are already set.
        if (mixinClassName.endsWith("SodiumItemRenderContextMixin")) return this.sodiumEnabled;
        if (mixinClassName.endsWith("IndiumItemRenderContextMixin")) return this.indiumEnabled;
        // Any other mixin listed in this config is never applied.
        return false;
    }

    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    /**
     * Returning null adds no mixins beyond those already listed in the config file.
     */
    @Override public List<String> getMixins() { return null; }
    @Override public String getRefMapperConfig() { return null; }
    @Override public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
    @Override public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
