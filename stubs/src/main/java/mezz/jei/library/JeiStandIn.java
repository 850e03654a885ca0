// Stand-in for JEI's plugin loading and runtime, written from this project's callers (stub host).
package mezz.jei.library;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IBookmarkOverlay;
import mezz.jei.api.runtime.IIngredientListOverlay;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;

/**
 * Loads the plugins the launcher found through {@code @JeiPlugin}, collects their gui handlers and
 * hands them a runtime whose two overlays fill the free bands left and right of the open
 * container screen.
 */
public final class JeiStandIn {
    private static final int MARGIN = 4;
    private static final int MIN_WIDTH = 18;
    private static final List<IModPlugin> PLUGINS = new ArrayList<>();
    private static final Map<Class<?>, IGuiContainerHandler<?>> HANDLERS = new LinkedHashMap<>();
    private static final Runtime RUNTIME = new Runtime();

    private JeiStandIn() {
    }

    /** Constructs each plugin, lets it register gui handlers, then makes the runtime available. */
    public static void start(List<String> pluginClassNames) {
        IGuiHandlerRegistration registration = new IGuiHandlerRegistration() {
            @Override
            public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass, IGuiContainerHandler<T> guiHandler) {
                HANDLERS.put(guiClass, guiHandler);
            }
        };
        for (String name : pluginClassNames) {
            // Any failure here aborts start; JEI instead logs an error from a plugin call and goes
            // on.
            try {
                IModPlugin plugin = (IModPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                PLUGINS.add(plugin);
                plugin.registerGuiHandlers(registration);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot load JEI plugin " + name, exception);
            }
        }
        for (IModPlugin plugin : PLUGINS)
            plugin.onRuntimeAvailable(RUNTIME);
    }

    public static List<IModPlugin> plugins() {
        return List.copyOf(PLUGINS);
    }

    public static IJeiRuntime runtime() {
        return RUNTIME;
    }

    /** The extra areas every handler registered for the screen's class reports. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<Rect2i> getGuiExtraAreas(AbstractContainerScreen<?> screen) {
        List<Rect2i> areas = new ArrayList<>();
        for (Map.Entry<Class<?>, IGuiContainerHandler<?>> entry : HANDLERS.entrySet()) {
            if (entry.getKey().isInstance(screen))
                areas.addAll(((IGuiContainerHandler) entry.getValue()).getGuiExtraAreas(screen));
        }
        return areas;
    }

    private static final class Runtime implements IJeiRuntime {
        private final Overlay bookmarks = new Overlay(true);
        private final Overlay ingredients = new Overlay(false);

        @Override
        public IBookmarkOverlay getBookmarkOverlay() {
            return bookmarks;
        }

        @Override
        public IIngredientListOverlay getIngredientListOverlay() {
            return ingredients;
        }
    }

    /** One side band; null area (and not displayed) when no container screen is open or it is too narrow. */
    private static final class Overlay implements IBookmarkOverlay, IIngredientListOverlay {
        private final boolean leftSide;

        private Overlay(boolean leftSide) {
            this.leftSide = leftSide;
        }

        @Override
        public boolean isListDisplayed() {
            return getArea() != null;
        }

        public Rect2i getArea() {
            if (!(Minecraft.getInstance().screen instanceof AbstractContainerScreen<?> screen))
                return null;
            int guiLeft = screen.getGuiLeft();
            int guiRight = guiLeft + screen.getXSize();
            int x = leftSide ? MARGIN : guiRight + MARGIN;
            int right = leftSide ? guiLeft - MARGIN : screen.width - MARGIN;
            int top = MARGIN;
            int bottom = screen.height - MARGIN;
            if (right - x < MIN_WIDTH || bottom - top < MIN_WIDTH)
                return null;
            return new Rect2i(x, top, right - x, bottom - top);
        }
    }
}
