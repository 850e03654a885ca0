// Stand-in for Minecraft's Util, written from this project's callers (stub host).
package net.minecraft;

public final class Util {
    private Util() {
    }

    /** Milliseconds of a monotonic clock, as the game's timers use. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
