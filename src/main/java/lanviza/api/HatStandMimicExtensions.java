/*
 * Dispatches a hat-stand mimic request, with source and destination slots and a fill-all flag, to
 * handlers registered per owner. Handlers are tried in the order they were first registered.
 * Registration and the snapshot taken for dispatch share one class lock, and the first non-PASS
 * result is returned.
 */
package lanviza.api;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;

public final class HatStandMimicExtensions {
    /** PASS lets the next handler decide; other results stop dispatch. */
    public enum Result { PASS, SUCCESS, SUCCESS_DROPPED, EMPTY_SOURCE, REJECTED, ROLLED_BACK }

    @FunctionalInterface public interface Handler {
        Result mimic(ServerPlayer player, HatDisplay target, int sourceSlot, int destinationSlot, boolean fillAll);
    }

    private static final Map<String, Handler> HANDLERS = new LinkedHashMap<>();

    private HatStandMimicExtensions() {
    }

    public static synchronized void register(String owner, Handler handler) {
        String id = Objects.requireNonNull(owner, "owner").trim();
        if (id.isEmpty()) throw new IllegalArgumentException("owner");
        // putIfAbsent keeps the first handler for an id. Re-registering that same instance passes
        // silently, and any other handler throws.
        Handler current = HANDLERS.putIfAbsent(id, Objects.requireNonNull(handler, "handler"));
        if (current != null && current != handler)
            throw new IllegalStateException("A Mimic handler is already registered for " + id);
    }

    public static Result mimic(ServerPlayer player, HatDisplay target, int sourceSlot, int destinationSlot, boolean fillAll) {
        List<Handler> snapshot;
        synchronized (HatStandMimicExtensions.class) { snapshot = List.copyOf(HANDLERS.values()); }
        for (Handler handler : snapshot) {
            // A handler that returns null fails with a NullPointerException rather than being read
            // as PASS.
            Result result = Objects.requireNonNull(handler.mimic(player, target, sourceSlot, destinationSlot, fillAll), "handler result");
            if (result != Result.PASS) return result;
        }
        // Reached when there are no handlers or every handler passed.
        return Result.PASS;
    }
}
