// Stand-in for Minecraft's ModelLayers, written from this project's callers (stub host).
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only three layers; Minecraft's ModelLayers defines many more.
 */
public final class ModelLayers {
    public static final ModelLayerLocation PLAYER = main("player");
    public static final ModelLayerLocation PLAYER_SLIM = main("player_slim");
    public static final ModelLayerLocation PLAYER_HEAD = main("player_head");

    private ModelLayers() {
    }

    private static ModelLayerLocation main(String model) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(model), "main");
    }
}
