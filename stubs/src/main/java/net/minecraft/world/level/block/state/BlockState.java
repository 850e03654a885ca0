// Stand-in for Minecraft's BlockState, written from this project's callers (stub host).
// Only a parameter type here (BakedModel.getQuads is called with null); no blocks exist.
package net.minecraft.world.level.block.state;

public class BlockState {
}
