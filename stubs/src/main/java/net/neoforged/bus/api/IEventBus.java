// Stand-in for NeoForge's IEventBus, written from this project's callers (stub host).
package net.neoforged.bus.api;

import java.util.function.Consumer;

/** A bus: listeners subscribe to an event type (read from the listener itself) and posts reach them. */
public interface IEventBus {
    /** The event type is the listener's type argument, resolved from the lambda or method reference. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Runs every listener whose event type the event is an instance of, in the order they were added. */
    <T extends Event> T post(T event);
}
