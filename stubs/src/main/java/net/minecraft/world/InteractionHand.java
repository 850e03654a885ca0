// Stand-in for Minecraft's InteractionHand, written from this project's callers (stub host).
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
