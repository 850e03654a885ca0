// Stand-in for Minecraft's LivingEntity, written from this project's callers (stub host).
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
}
