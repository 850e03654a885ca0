// Stand-in for JEI's IJeiRuntime, written from this project's callers (stub host).
package mezz.jei.api.runtime;

public interface IJeiRuntime {
    IBookmarkOverlay getBookmarkOverlay();

    IIngredientListOverlay getIngredientListOverlay();
}
