// Stand-in for Minecraft's ServerPlayer, written from this project's callers (stub host).
package net.minecraft.server.level;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
}
