/*
 * Checks the dispatch rules of the match and mimic extension registries. Handlers are asked in
 * registration order, and the first result that is not PASS ends the walk. Owner ids are trimmed,
 * must not be blank, and cannot be reused for a different handler. Registrations stay for the rest
 * of the JVM, so every handler here decides only for TEST_SLOT and passes for any other slot.
 */
package lanviza.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The dispatch rules of the extension API. */
class ExtensionDispatchTest {
    /**
     * The only slot these handlers decide for, so the registrations leave other tests' dispatch
     * untouched.
     */
    private static final int TEST_SLOT = 71;

    @Test
    void matchersRunInOrderUntilOneDecides() {
        List<String> calls = new ArrayList<>();
        // PASS lets dispatch move on to the next matcher.
        HatStandMatchExtensions.register("dispatch:first", (player, target, slot) -> {
            calls.add("first");
            return HatStandMatchExtensions.Result.PASS;
        });
        HatStandMatchExtensions.register("dispatch:second", (player, target, slot) -> {
            calls.add("second");
            // NO_MATCH for the test slot ends the walk, so third is never asked.
            return slot == TEST_SLOT ? HatStandMatchExtensions.Result.NO_MATCH : HatStandMatchExtensions.Result.PASS;
        });
        HatStandMatchExtensions.register("dispatch:third", (player, target, slot) -> {
            calls.add("third");
            // Registered for good in this JVM: it decides only for the test slot, so other tests'
            // Wear requests still reach the built-in logic.
            return slot == TEST_SLOT ? HatStandMatchExtensions.Result.MATCHED : HatStandMatchExtensions.Result.PASS;
        });

        // Null player and target are enough because these matchers look only at the slot.
        assertEquals(HatStandMatchExtensions.Result.NO_MATCH, HatStandMatchExtensions.match(null, null, TEST_SLOT));
        // third is missing from the calls: dispatch stopped at second's NO_MATCH.
        assertEquals(List.of("first", "second"), calls);
    }

    @Test
    void mimicHandlersThatPassFallThroughAndOwnersAreTrimmedUniqueAndNotBlank() {
        HatStandMimicExtensions.Handler handler = (player, target, source, destination, all) ->
                HatStandMimicExtensions.Result.PASS;
        HatStandMimicExtensions.register("dispatch:owner", handler);
        // The same owner with the same handler instance again is accepted.
        HatStandMimicExtensions.register("dispatch:owner", handler);
        // The padded owner trims to the existing one, and a different handler under it is a
        // conflict.
        assertThrows(IllegalStateException.class, () -> HatStandMimicExtensions.register(" dispatch:owner ",
                (player, target, source, destination, all) -> HatStandMimicExtensions.Result.REJECTED));
        // An owner that is empty after trimming is rejected.
        assertThrows(IllegalArgumentException.class, () -> HatStandMimicExtensions.register("  ", handler));
        HatStandMimicExtensions.register("dispatch:decider", (player, target, source, destination, all) ->
                destination == TEST_SLOT ? HatStandMimicExtensions.Result.ROLLED_BACK : HatStandMimicExtensions.Result.PASS);
        // The owner's handler passes, so dispatch reaches the decider, which rolls back for the
        // test slot.
        assertEquals(HatStandMimicExtensions.Result.ROLLED_BACK, HatStandMimicExtensions.mimic(null, null, 0, TEST_SLOT, false));

        HatStandMatchExtensions.register("dispatch:match-owner", (player, target, slot) -> HatStandMatchExtensions.Result.PASS);
        // The match registry trims too: the trailing space makes this collide with the owner just
        // registered.
        assertThrows(IllegalStateException.class, () -> HatStandMatchExtensions.register("dispatch:match-owner ",
                (player, target, slot) -> HatStandMatchExtensions.Result.MATCHED));
    }
}
