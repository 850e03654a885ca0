// Stand-in for NeoForge's EventBus (the IEventBus implementation), written from this project's callers (stub host).
package net.neoforged.bus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

public class EventBus implements IEventBus {
    /** One subscription: the event type the listener takes, and the listener. */
    public record Listener(Class<?> eventType, Consumer<Event> listener) {
    }

    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Cannot tell the event type of listener " + listener + " on bus " + name);
        }
        listeners.add(new Listener(type, (Consumer<Event>) listener));
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener entry : listeners) {
            if (entry.eventType().isInstance(event)) {
                // Every matching listener runs, with no priority or cancellation, unlike NeoForge,
                // which skips later listeners once an event is cancelled.
                entry.listener().accept(event);
            }
        }
        return event;
    }

    /** The event types subscribed on this bus, one entry per listener, in order. */
    public List<String> listenerTypes() {
        List<String> types = new ArrayList<>();
        for (Listener entry : listeners) {
            types.add(entry.eventType().getName());
        }
        return types;
    }
}
