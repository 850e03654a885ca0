/*
 * Declares two renderer hooks: whether a color transform is present, and preparing a class_4588
 * for an Indium quad from its sprite and translucency and glint flags.
 */
package lanviza.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_4588;

@Environment(EnvType.CLIENT)
public interface IndiumAppearanceProvider {
    boolean lanviza$hasColorTransform();

    class_4588 lanviza$prepareIndiumQuad(
            class_1058 sprite,
            Object quad,
            boolean defaultTranslucent,
            boolean directTranslucent,
            boolean defaultGlint
    );
}
