// Stand-in for Minecraft's SkullBlockRenderer, written from this project's callers (stub host).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.block.SkullBlock;

public class SkullBlockRenderer {
    /** A player head with a profile shows that profile's skin; otherwise the default skin. */
    public static RenderType getRenderType(SkullBlock.Types type, ResolvableProfile profile) {
        if (type == SkullBlock.Types.PLAYER && profile != null) {
            return RenderType.entityTranslucent(
                    Minecraft.getInstance().getSkinManager().lookupInsecure(profile.gameProfile()).get().texture());
        }
        // Non-player skulls get the default skin, not their type's texture.
        return RenderType.entityCutoutNoCull(DefaultPlayerSkin.getDefaultTexture());
    }
}
