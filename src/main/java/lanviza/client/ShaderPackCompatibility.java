/*
 * Probes Iris through reflection once, when the class is first initialized, and caches the results
 * as two boolean readers and a pair of entity-phase methods. After that, each query costs only one
 * reflective invoke. If an Iris class or method is missing, or the lookup throws, each reader
 * falls back to a constant false and the phase bridge is marked unavailable.
 * flushDeferredEntityBatch uses both results: it checks the shader-pack state, then wraps the
 * flush in Iris' beginEntities and endEntities when both were found.
 */
package lanviza.client;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** Reads optional Iris shader-pack state through reflection so Iris stays an optional dependency. */
final class ShaderPackCompatibility {
    /**
     * Static fields initialize in declaration order on first use of the class. Each reader
     * resolves its Iris methods on its own, so one failed lookup does not disable the others.
     */
    private static final BooleanSupplier SHADER_PACK_IN_USE = createShaderPackStateReader();
    private static final BooleanSupplier RENDERING_SHADOW_PASS = createShadowPassStateReader();
    private static final IrisEntityPhase ENTITY_PHASE = createEntityPhaseBridge();

    private ShaderPackCompatibility() {}

    static boolean isShaderPackInUse() {
        return SHADER_PACK_IN_USE.getAsBoolean();
    }

    static boolean isRenderingShadowPass() {
        return RENDERING_SHADOW_PASS.getAsBoolean();
    }

    static boolean canFlushDeferredEntityBatch() {
        return ENTITY_PHASE.available;
    }

    /** Runs the batch without entering Iris' entity phase. */
    static void flushDeferredBatch(Runnable flush) {
        flush.run();
    }

    /** Runs the batch inside Iris' entity phase when a shader pack is active and the phase is reachable. */
    static void flushDeferredEntityBatch(Runnable flush) {
        // With no active pack or no resolved phase methods, the batch runs directly, so the
        // caller's flush still happens.
        if (!isShaderPackInUse() || !ENTITY_PHASE.available) {
            flush.run();
            return;
        }
        boolean entered = false;
        try {
            ENTITY_PHASE.begin.invoke(null);
            entered = true;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // If entering the phase fails, the batch is flushed here instead, and the early return
            // below keeps it from running a second time.
            flush.run();
        }
        if (!entered) return;
        // The finally calls endEntities after a successful beginEntities even if the flush throws,
        // and the flush's exception still propagates.
        try {
            flush.run();
        } finally {
            try {
                ENTITY_PHASE.end.invoke(null);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // The batch has already been flushed; a failure leaving the phase is ignored.
            }
        }
    }

    private static BooleanSupplier createShaderPackStateReader() {
        try {
            Class<?> irisApiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Method getInstance = irisApiClass.getMethod("getInstance");
            // getInstance is invoked once, during class initialization. Its result is captured, so
            // each later query only invokes isShaderPackInUse on that saved instance.
            Object irisApi = getInstance.invoke(null);
            Method isShaderPackInUse = irisApiClass.getMethod("isShaderPackInUse");
            return () -> {
                try {
                    // Boolean.TRUE.equals turns a null or non-Boolean return into false instead of
                    // failing on unboxing.
                    return Boolean.TRUE.equals(isShaderPackInUse.invoke(irisApi));
                } catch (RuntimeException | ReflectiveOperationException ignored) {
                    return false;
                }
            };
        } catch (LinkageError | RuntimeException | ReflectiveOperationException ignored) {
            // LinkageError is caught as well, so a missing or incompatible Iris class yields a
            // reader that always reports false.
            return () -> false;
        }
    }

    /**
     * Follows the same lookup as the shader-pack reader but resolves isRenderingShadowPass, and
     * fetches its own Iris instance.
     */
    private static BooleanSupplier createShadowPassStateReader() {
        try {
            Class<?> irisApiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Method getInstance = irisApiClass.getMethod("getInstance");
            Object irisApi = getInstance.invoke(null);
            Method isRenderingShadowPass = irisApiClass.getMethod("isRenderingShadowPass");
            return () -> {
                try {
                    return Boolean.TRUE.equals(isRenderingShadowPass.invoke(irisApi));
                } catch (RuntimeException | ReflectiveOperationException ignored) {
                    return false;
                }
            };
        } catch (LinkageError | RuntimeException | ReflectiveOperationException ignored) {
            return () -> false;
        }
    }

    private static IrisEntityPhase createEntityPhaseBridge() {
        try {
            Class<?> gbufferPrograms = Class.forName("net.irisshaders.iris.layer.GbufferPrograms");
            Method begin = gbufferPrograms.getMethod("beginEntities");
            Method end = gbufferPrograms.getMethod("endEntities");
            // available is true only when both methods resolved. They are later invoked with a
            // null target, as static methods.
            return new IrisEntityPhase(begin, end, true);
        } catch (LinkageError | RuntimeException | ReflectiveOperationException ignored) {
            return new IrisEntityPhase(null, null, false);
        }
    }

    private record IrisEntityPhase(Method begin, Method end, boolean available) {}
}
