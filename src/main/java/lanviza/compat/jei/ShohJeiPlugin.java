/*
 * Connects JEI to this mod. JEI finds the class through @JeiPlugin, and the class registers a
 * handler that reports the accessories screen's extra areas so JEI keeps its overlay out of them.
 * While JEI's runtime is live, the plugin installs a supplier in ShohJeiOverlayState that calls
 * ReflectiveJeiOverlayBounds.read with that runtime, and clears it when the runtime becomes
 * unavailable.
 */
package lanviza.compat.jei;

import io.wispforest.accessories.client.gui.AccessoriesScreen;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.ResourceLocation;

import lanviza.client.ReflectiveJeiOverlayBounds;
import lanviza.client.ShohExtraAreaProvider;
import lanviza.client.ShohJeiOverlayState;
import lanviza.client.ShohRectangle;

/** Reports the accessories screen's extra areas to JEI and tracks JEI's overlay bounds. */
@JeiPlugin
public final class ShohJeiPlugin implements IModPlugin {
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("simplehats_on_hats", "jei");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        registration.addGuiContainerHandler(AccessoriesScreen.class,
                new IGuiContainerHandler<AccessoriesScreen>() {
                    @Override
                    public List<Rect2i> getGuiExtraAreas(AccessoriesScreen screen) {
                        // Only screens that also implement ShohExtraAreaProvider contribute areas;
                        // any other screen reports an empty list.
                        if (!(screen instanceof ShohExtraAreaProvider provider)) {
                            return List.of();
                        }
                        return provider.lanviza$extraAreas().stream()
                                .map(ShohJeiPlugin::toJeiRectangle)
                                .toList();
                    }
                });
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // The lambda captures the runtime, so each ShohJeiOverlayState read queries it at that
        // moment rather than using bounds snapshotted now.
        ShohJeiOverlayState.install(() -> ReflectiveJeiOverlayBounds.read(runtime));
    }

    @Override
    public void onRuntimeUnavailable() {
        ShohJeiOverlayState.clear();
    }

    /**
     * Copies the fields one-to-one, since both types take x, y, width and height in GUI
     * coordinates.
     */
    private static Rect2i toJeiRectangle(ShohRectangle rectangle) {
        return new Rect2i(rectangle.x(), rectangle.y(), rectangle.width(), rectangle.height());
    }
}
