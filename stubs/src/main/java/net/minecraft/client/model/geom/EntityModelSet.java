// Stand-in for Minecraft's EntityModelSet, written from this project's callers (stub host).
// Bakes a model layer into a fresh part tree from its definition.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.SkullModel;

public class EntityModelSet {
    /**
     * Only these three layers; Minecraft's set has every entity layer.
     */
    private final Map<ModelLayerLocation, Supplier<ModelPart>> roots = Map.of(
            ModelLayers.PLAYER, () -> PlayerModel.createMesh(false),
            ModelLayers.PLAYER_SLIM, () -> PlayerModel.createMesh(true),
            ModelLayers.PLAYER_HEAD, SkullModel::createHumanoidHeadLayer);

    public ModelPart bakeLayer(ModelLayerLocation location) {
        Supplier<ModelPart> root = roots.get(location);
        if (root == null) {
            throw new IllegalArgumentException("No model for layer " + location);
        }
        return root.get();
    }
}
