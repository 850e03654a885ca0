/*
 * Holds at most one companion navigation provider and forwards catalogue, preset and shortcut
 * requests to it. When no provider is registered, queries answer NONE or false. Every forwarding
 * method reads the volatile field once into a local, so a concurrent clear cannot null it between
 * the check and the call.
 */
package lanviza.client;

/** Optional companion-mod navigation surface. */
public final class CompanionNavigation {
    public enum MenuPage { NONE, CATALOGUE, PRESETS }

    public interface Provider {
        boolean available();
        void openCatalogue();
        void openPresets();
        default MenuPage currentPage(Object screen) { return MenuPage.NONE; }
        default MenuPage keyboardShortcut(int keyCode, int scanCode) { return MenuPage.NONE; }
        default MenuPage mouseShortcut(int button) { return MenuPage.NONE; }
    }

    private static volatile Provider provider;

    private CompanionNavigation() {}

    public static void register(Provider value) {
        provider = value;
    }

    /**
     * Clears only if the given instance is still the current one, so a stale provider cannot
     * remove a newer one.
     */
    public static void clear(Provider value) {
        if (provider == value) provider = null;
    }

    public static boolean available() {
        Provider current = provider;
        return current != null && current.available();
    }

    public static MenuPage currentPage(Object screen) {
        Provider current = provider;
        return current == null ? MenuPage.NONE : current.currentPage(screen);
    }

    public static MenuPage keyboardShortcut(int keyCode, int scanCode) {
        Provider current = provider;
        return current == null ? MenuPage.NONE : current.keyboardShortcut(keyCode, scanCode);
    }

    public static MenuPage mouseShortcut(int button) {
        Provider current = provider;
        return current == null ? MenuPage.NONE : current.mouseShortcut(button);
    }

    public static void openCatalogue() {
        Provider current = provider;
        // Opening also requires available(), unlike the page and shortcut queries, which ask the
        // provider directly.
        if (current != null && current.available()) current.openCatalogue();
    }

    public static void openPresets() {
        Provider current = provider;
        if (current != null && current.available()) current.openPresets();
    }
}
