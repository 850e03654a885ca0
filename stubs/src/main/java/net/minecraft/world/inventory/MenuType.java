// Stand-in for Minecraft's MenuType (the kind of an open menu), written from this project's callers.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
}
