// Stand-in for NeoForge's NeoForge, written from this project's callers (stub host).
package net.neoforged.neoforge.common;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** The game bus: ticks, rendering, players. */
    public static final IEventBus EVENT_BUS = new EventBus("game");

    private NeoForge() {
    }
}
