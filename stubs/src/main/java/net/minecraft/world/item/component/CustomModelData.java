// Stand-in for Minecraft's CustomModelData component, written from this project's callers.
package net.minecraft.world.item.component;

public record CustomModelData(int value) {
}
