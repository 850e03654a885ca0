// Stand-in for NeoForge's Event, written from this project's callers (stub host).
package net.neoforged.bus.api;

/** Base of everything posted on an IEventBus. */
public abstract class Event {
}
