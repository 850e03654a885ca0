// Stand-in for Minecraft's DyedItemColor component, written from this project's callers.
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb, boolean showInTooltip) {
}
