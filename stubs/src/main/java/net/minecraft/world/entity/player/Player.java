// Stand-in for Minecraft's Player, written from this project's callers (stub host).
package net.minecraft.world.entity.player;

public abstract class Player extends net.minecraft.world.entity.LivingEntity {
}
