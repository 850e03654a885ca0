// Stand-in for Minecraft's GameType (game mode), written from this project's callers (stub host).
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    SPECTATOR
}
