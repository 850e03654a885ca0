/*
 * Exposes the EditBox that holds a skin name.
 */
package lanviza;

import net.minecraft.client.gui.components.EditBox;

public interface HatStandSkinNameBoxAccess {
    EditBox lanviza$skinNameBox();
}
