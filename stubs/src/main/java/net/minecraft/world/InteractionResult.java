// Stand-in for Minecraft's InteractionResult, written from this project's callers (stub host).
package net.minecraft.world;

public enum InteractionResult {
    /**
     * Minecraft has more results than these, such as FAIL.
     */
    SUCCESS,
    CONSUME,
    PASS
}
