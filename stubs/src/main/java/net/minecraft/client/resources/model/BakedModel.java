// Stand-in for Minecraft's BakedModel, written from this project's callers (stub host).
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface BakedModel {
    /** The quads culled against the given face, or the unculled ones for a null face. */
    List<BakedQuad> getQuads(BlockState state, Direction face, RandomSource random);

    boolean isCustomRenderer();
}
