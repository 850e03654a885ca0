// Stand-in for JEI's IIngredientListOverlay, written from this project's callers (stub host).
package mezz.jei.api.runtime;

public interface IIngredientListOverlay {
    boolean isListDisplayed();
}
