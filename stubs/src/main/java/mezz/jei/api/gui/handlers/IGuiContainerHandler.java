// Stand-in for JEI's IGuiContainerHandler, written from this project's callers (stub host).
package mezz.jei.api.gui.handlers;

import java.util.List;

import net.minecraft.client.renderer.Rect2i;

public interface IGuiContainerHandler<T extends net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?>> {
    default List<Rect2i> getGuiExtraAreas(T containerScreen) {
        return List.of();
    }
}
