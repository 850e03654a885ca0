/*
 * Keeps an ordered registry of matchers, keyed by owner name, and asks them in registration order
 * whether a placed hat stand matches for a player and destination slot. The first matcher to
 * answer something other than PASS decides the result. If every matcher passes, or none is
 * registered, the answer is PASS.
 */
package lanviza.api;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;

/**
 * Optional compatibility hooks for specialised placed-hat-stand appearance rules.
 */
public final class HatStandMatchExtensions {
    public enum Result {
        PASS,
        MATCHED,
        NO_MATCH
    }

    @FunctionalInterface
    public interface Matcher {
        Result match(ServerPlayer player, HatDisplay target, int destinationSlot);
    }

    private static final Map<String, Matcher> MATCHERS = new LinkedHashMap<>();

    private HatStandMatchExtensions() {
    }

    /**
     * Owner ids are trimmed, so " a " and "a" collide. Registering the same instance again under
     * its id does nothing, while a different matcher under a taken id throws.
     */
    public static synchronized void register(String owner, Matcher matcher) {
        String id = Objects.requireNonNull(owner, "owner").trim();
        if (id.isEmpty()) {
            throw new IllegalArgumentException("owner");
        }
        Matcher current = MATCHERS.putIfAbsent(id, Objects.requireNonNull(matcher, "matcher"));
        if (current != null && current != matcher) {
            throw new IllegalStateException("A hat-stand matcher is already registered for " + id);
        }
    }

    public static Result match(ServerPlayer player, HatDisplay target, int destinationSlot) {
        List<Matcher> matchers;
        synchronized (HatStandMatchExtensions.class) {
            // Matchers run on this copy outside the lock, so registrations made during dispatch do
            // not change the current pass.
            matchers = List.copyOf(MATCHERS.values());
        }
        for (Matcher matcher : matchers) {
            Result result = Objects.requireNonNull(matcher.match(player, target, destinationSlot), "matcher result");
            if (result != Result.PASS) {
                return result;
            }
        }
        return Result.PASS;
    }
}
