// Stand-in for NeoForge's ClientTickEvent, written from this project's callers (stub host).
package net.neoforged.neoforge.client.event;

public abstract class ClientTickEvent extends net.neoforged.bus.api.Event {
    /** Posted on the game bus at the end of each client tick. */
    public static class Post extends ClientTickEvent {
    }
}
