/*
 * Keeps one volatile supplier that the JEI plugin swaps in and out, so every thread sees the
 * latest install or clear. activeOverlayBounds returns an empty list when the source is the empty
 * default, returns null or throws.
 */
package lanviza.client;

import java.util.List;
import java.util.function.Supplier;

/** Holds the optional JEI overlay bounds source once JEI's runtime is available. */
public final class ShohJeiOverlayState {
    private static final Supplier<List<ShohRectangle>> EMPTY = List::of;
    private static volatile Supplier<List<ShohRectangle>> source = EMPTY;

    private ShohJeiOverlayState() {}

    public static void install(Supplier<List<ShohRectangle>> next) {
        source = next == null ? EMPTY : next;
    }

    public static void clear() {
        source = EMPTY;
    }

    public static List<ShohRectangle> activeOverlayBounds() {
        try {
            List<ShohRectangle> result = source.get();
            // List.copyOf takes an immutable snapshot. A null element makes it throw, and the
            // catch turns that into an empty list.
            return result == null ? List.of() : List.copyOf(result);
        } catch (LinkageError | RuntimeException ignored) {
            return List.of();
        }
    }
}
