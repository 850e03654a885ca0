package lanviza.client;

import java.util.List;

/** Exposes a screen's extra GUI areas so recipe viewer plugins can avoid them. */
public interface ShohExtraAreaProvider {
    /**
     * Areas are in GUI-scale coordinates and are passed through to JEI unchanged.
     */
    List<ShohRectangle> lanviza$extraAreas();
}
