// Stand-in for Minecraft's SimpleBakedModel, written from this project's callers (stub host).
// A model of fixed quads. box() bakes an axis-aligned box whose faces each show the whole sprite
// (the shape the host gives an item that has no model of its own, such as a hat).
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class SimpleBakedModel implements BakedModel {
    private final List<BakedQuad> unculledFaces;
    private final Map<Direction, List<BakedQuad>> culledFaces;

    public SimpleBakedModel(List<BakedQuad> unculledFaces, Map<Direction, List<BakedQuad>> culledFaces) {
        this.unculledFaces = unculledFaces;
        this.culledFaces = culledFaces;
    }

    /** A box from (x0, y0, z0) to (x1, y1, z1) in pixels (16 per block), tint index tintIndex. */
    public static SimpleBakedModel box(TextureAtlasSprite sprite, float x0, float y0, float z0, float x1, float y1, float z1,
            int tintIndex) {
        float[] a = {x0 / 16.0F, y0 / 16.0F, z0 / 16.0F};
        float[] b = {x1 / 16.0F, y1 / 16.0F, z1 / 16.0F};
        List<BakedQuad> quads = new ArrayList<>();
        quads.add(face(sprite, tintIndex, Direction.DOWN, 0, -1, 0,
                a[0], a[1], b[2], a[0], a[1], a[2], b[0], a[1], a[2], b[0], a[1], b[2]));
        quads.add(face(sprite, tintIndex, Direction.UP, 0, 1, 0,
                a[0], b[1], a[2], a[0], b[1], b[2], b[0], b[1], b[2], b[0], b[1], a[2]));
        quads.add(face(sprite, tintIndex, Direction.NORTH, 0, 0, -1,
                b[0], b[1], a[2], b[0], a[1], a[2], a[0], a[1], a[2], a[0], b[1], a[2]));
        quads.add(face(sprite, tintIndex, Direction.SOUTH, 0, 0, 1,
                a[0], b[1], b[2], a[0], a[1], b[2], b[0], a[1], b[2], b[0], b[1], b[2]));
        quads.add(face(sprite, tintIndex, Direction.WEST, -1, 0, 0,
                a[0], b[1], a[2], a[0], a[1], a[2], a[0], a[1], b[2], a[0], b[1], b[2]));
        quads.add(face(sprite, tintIndex, Direction.EAST, 1, 0, 0,
                b[0], b[1], b[2], b[0], a[1], b[2], b[0], a[1], a[2], b[0], b[1], a[2]));
        return new SimpleBakedModel(quads, new EnumMap<>(Direction.class));
    }

    /** Four corners (x, y, z), mapped in order to the sprite's corners (u0,v0) (u0,v1) (u1,v1) (u1,v0). */
    private static BakedQuad face(TextureAtlasSprite sprite, int tintIndex, Direction direction, int nx, int ny, int nz,
            float... corners) {
        float[] us = {sprite.getU0(), sprite.getU0(), sprite.getU1(), sprite.getU1()};
        float[] vs = {sprite.getV0(), sprite.getV1(), sprite.getV1(), sprite.getV0()};
        int normal = (nx * 127 & 0xFF) | (ny * 127 & 0xFF) << 8 | (nz * 127 & 0xFF) << 16;
        int[] data = new int[32];
        for (int vertex = 0; vertex < 4; vertex++) {
            int base = vertex * 8;
            data[base] = Float.floatToRawIntBits(corners[vertex * 3]);
            data[base + 1] = Float.floatToRawIntBits(corners[vertex * 3 + 1]);
            data[base + 2] = Float.floatToRawIntBits(corners[vertex * 3 + 2]);
            data[base + 3] = -1;
            data[base + 4] = Float.floatToRawIntBits(us[vertex]);
            data[base + 5] = Float.floatToRawIntBits(vs[vertex]);
            data[base + 6] = 0;
            data[base + 7] = normal;
        }
        return new BakedQuad(data, tintIndex, direction, sprite, true);
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction face, RandomSource random) {
        return face == null ? unculledFaces : culledFaces.getOrDefault(face, List.of());
    }

    @Override
    public boolean isCustomRenderer() {
        return false;
    }
}
