package lanviza.client;

import fonnymunkey.simplehats.common.entity.HatDisplay;

/** Tracks the hat display entity currently being rendered on this thread. */
public final class HatDisplayRenderState {
    /**
     * Per thread, so a value set on one render thread never leaks to another; callers should pair
     * set with clear.
     */
    private static final ThreadLocal<HatDisplay> CURRENT = new ThreadLocal<>();

    private HatDisplayRenderState() {}

    public static void set(HatDisplay entity) {
        CURRENT.set(entity);
    }

    public static HatDisplay get() {
        return CURRENT.get();
    }

    public static void clear() {
        CURRENT.remove();
    }
}
