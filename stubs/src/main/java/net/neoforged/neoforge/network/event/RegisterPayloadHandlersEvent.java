// Stand-in for NeoForge's RegisterPayloadHandlersEvent (posted on each mod bus at start), written
// from this project's callers (stub host).
package net.neoforged.neoforge.network.event;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.network.registration.PayloadRegistration;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends net.neoforged.bus.api.Event {
    private final List<PayloadRegistration> registrations = new ArrayList<>();

    /** Payloads registered through the registrar carry the given version. */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version, this.registrations);
    }

    /** What was registered through this event, in order (for the loader's report). */
    public List<PayloadRegistration> registrations() {
        return List.copyOf(this.registrations);
    }
}
