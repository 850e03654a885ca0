/*
 * Reads the Accessories client option for showing cosmetic accessories through reflection, so the
 * code never names the config types directly.
 */
package lanviza.client;

import io.wispforest.accessories.Accessories;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
final class AccessoriesCompat {
    private AccessoriesCompat() {}

    static boolean showCosmeticAccessories() {
        try {
            Object config = Accessories.class.getMethod("config").invoke(null);
            Object options = config.getClass().getField("clientOptions").get(config);
            return (Boolean) options.getClass().getMethod("showCosmeticAccessories").invoke(options);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Any lookup, access or cast failure returns true, and so does a null result, because
            // unboxing it throws.
            return true;
        }
    }
}
