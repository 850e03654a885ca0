// Stand-in for JEI's IBookmarkOverlay, written from this project's callers (stub host).
package mezz.jei.api.runtime;

public interface IBookmarkOverlay {
}
