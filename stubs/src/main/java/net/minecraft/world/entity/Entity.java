// Stand-in for Minecraft's Entity, written from this project's callers (stub host).
package net.minecraft.world.entity;

public abstract class Entity {
}
