// Stand-in for Minecraft's Direction, written from this project's callers (stub host).
package net.minecraft.core;

public enum Direction {
    DOWN,
    UP,
    NORTH,
    SOUTH,
    WEST,
    EAST
}
