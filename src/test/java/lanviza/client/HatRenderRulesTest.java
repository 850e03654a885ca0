/*
 * Tests three hat rendering rules. Lower slots get a small scale bump only when several hats are
 * visible. UVs collapsed onto a sprite edge are repaired, and the generated textures are dropped
 * on resource reload. Animated sprites are remapped onto the frame of the current tick. The
 * helpers build a sprite with 16x16 frames placed at 32,48 in a 1024x1024 atlas, and a baked quad
 * whose vertex ints they write by hand. Draws are read back from BufferUploader, which is reset
 * before a draw so the recorded batches are the ones under test.
 */
package lanviza.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import lanviza.HatSlotAdjustmentSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceMetadata;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** Render priority, UV repair (and reload), animated frames. */
class HatRenderRulesTest {
    @Test
    void lowerSlotsGrowSlightlyOnlyWhenHatsStack() {
        // Slot 0 of three visible hats is scaled by 1.002, read back as the x scale m00.
        assertEquals(1.002F, scaleAfterPriority(0, 3), 1.0E-6F);
        // Slot 2 of three keeps scale 1, and a lone hat in slot 0 is not scaled either.
        assertEquals(1.0F, scaleAfterPriority(2, 3), 1.0E-6F);
        assertEquals(1.0F, scaleAfterPriority(0, 1), 1.0E-6F);
    }

    @Test
    void uvsCollapsedOnASpriteEdgeAreMovedToTheEdgeTexelCentre() {
        // A blank 16x16 image with no metadata makes a single-frame sprite.
        TextureAtlasSprite sprite = sprite(new NativeImage(16, 16, false), ResourceMetadata.EMPTY);
        float u = sprite.getU1();
        // All four vertices share u at the sprite's right edge U1, so the quad has no width in u;
        // v spans the sprite from V0 to V1.
        BakedQuad quad = quad(sprite, new float[] {u, u, u, u},
                new float[] {sprite.getV0(), sprite.getV1(), sprite.getV1(), sprite.getV0()});
        assertTrue(HatStandModelRenderCache.needsUvRepair(new SimpleBakedModel(List.of(quad), Map.of())));
        // Reset before drawing, so drawn().get(0) below is this quad's batch.
        BufferUploader.reset();
        MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(new ByteBufferBuilder(1536));

        // A model needing repair takes the texture path: the sprite's own image as a texture.
        VertexConsumer consumer = HatSlotAdjustmentTransforms.appearanceBuffers(buffers, new HatSlotAdjustmentSet(), 0, false, true)
                .getBuffer(Sheets.translucentCullBlockSheet());
        // The quad goes through the wrapped buffer, and endBatch draws and records it.
        consumer.putBulkData(new PoseStack().last(), quad, 1.0F, 1.0F, 1.0F, 1.0F, 0x00F000F0, OverlayTexture.NO_OVERLAY, false);
        buffers.endBatch();

        BufferUploader.DrawnBatch batch = BufferUploader.drawn().get(0);
        ResourceLocation texture = batch.renderType().texture().orElseThrow();
        // The repaired quad is drawn with a generated texture, not the block atlas.
        assertTrue(texture.getPath().startsWith("dynamic/simplehats_on_hats/appearance"));
        List<BufferBuilder.Vertex> vertices = batch.vertices();
        // u moves to the centre of the last texel column of the sprite's own 16-wide image: 1 -
        // 0.5 / 16 = 0.96875.
        vertices.forEach(vertex -> assertEquals(1.0F - 0.5F / 16.0F, vertex.u, 1.0E-6F));
        // v is mapped from the atlas range to the image's own 0..1: vertex 0 had V0 and becomes 0,
        // vertex 1 had V1 and becomes 1.
        assertEquals(0.0F, vertices.get(0).v, 1.0E-6F);
        assertEquals(1.0F, vertices.get(1).v, 1.0E-6F);

        // A resource reload drops the generated textures.
        StandInLauncher.load();
        // After the reload, the texture manager no longer holds the generated texture.
        Minecraft.getInstance().getResourceManager().reload();
        assertNull(Minecraft.getInstance().getTextureManager().getTexture(texture));
    }

    @Test
    void animatedSpritesMapOntoTheFrameOfTheCurrentTick() {
        // Four 16x16 frames stacked in a 16x64 image, two ticks each.
        ResourceMetadata metadata = new ResourceMetadata(
                JsonParser.parseString("{\"animation\": {\"frametime\": 2}}").getAsJsonObject());
        // A 16x64 image with 16x16 frames gives four frames, each lasting two ticks because of
        // frametime 2.
        TextureAtlasSprite sprite = sprite(new NativeImage(16, 64, false), metadata);
        BakedQuad quad = quad(sprite, new float[] {sprite.getU0(), sprite.getU0(), sprite.getU1(), sprite.getU1()},
                new float[] {sprite.getV0(), sprite.getV1(), sprite.getV1(), sprite.getV0()});
        // Clearing first makes the five tick calls below count from zero, as the tick-5
        // expectation needs.
        ShaderAppearanceTextureCache.clear();
        for (int tick = 0; tick < 5; tick++) {
            ShaderAppearanceTextureCache.tick();
        }

        // The remapped vertex data keeps the 8-int layout, so v of vertex n is at 8n + 5 and u at
        // 8n + 4.
        int[] remapped = ShaderAppearanceTextureCache.remapQuad(sprite, quad, false).getVertices();
        // Tick 5 is in the third frame, rows 32 to 48 of 64.
        assertEquals(0.5F, Float.intBitsToFloat(remapped[5]), 1.0E-6F);
        // Tick 5 over two ticks per frame is frame 2, rows 32 to 48: vertex 0's v is 32 / 64 =
        // 0.5, and vertex 1's v here is 48 / 64 = 0.75.
        assertEquals(0.75F, Float.intBitsToFloat(remapped[8 + 5]), 1.0E-6F);
        // Vertex 2's u was U1, the sprite's right edge, which becomes 1 in the image's own space.
        assertEquals(1.0F, Float.intBitsToFloat(remapped[16 + 4]), 1.0E-6F);
        // Clearing again keeps the cached textures and tick count from reaching other tests.
        ShaderAppearanceTextureCache.clear();
    }

    private static float scaleAfterPriority(int slot, int visibleCount) {
        PoseStack poseStack = new PoseStack();
        HatSlotAdjustmentTransforms.applyRenderPriority(poseStack, slot, visibleCount);
        // The stack starts at identity, so m00 equals the x scale the priority transform applied.
        return poseStack.last().pose().m00();
    }

    private static TextureAtlasSprite sprite(NativeImage image, ResourceMetadata metadata) {
        FrameSize frame = new FrameSize(16, 16);
        SpriteContents contents = new SpriteContents(ResourceLocation.fromNamespaceAndPath("test", "item/hat"), frame, image, metadata);
        // At x 32, y 48 in a 1024-wide atlas, U0 = 32 / 1024 = 0.03125 and U1 = 48 / 1024 =
        // 0.046875. These atlas values differ from the image's own 0..1 range, which is what lets
        // the tests see the remapping.
        return new TextureAtlasSprite(TextureAtlas.LOCATION_BLOCKS, contents, 1024, 1024, 32, 48);
    }

    /** A quad in the baked layout: 8 ints per vertex, uv at ints 4 and 5. */
    private static BakedQuad quad(TextureAtlasSprite sprite, float[] us, float[] vs) {
        // Four vertices of 8 ints each.
        int[] data = new int[32];
        for (int vertex = 0; vertex < 4; vertex++) {
            // x is 1 for vertices 2 and 3, and y is 0 for vertices 1 and 2, giving a unit square
            // with z left at 0.
            data[vertex * 8] = Float.floatToRawIntBits(vertex == 2 || vertex == 3 ? 1.0F : 0.0F);
            data[vertex * 8 + 1] = Float.floatToRawIntBits(vertex == 1 || vertex == 2 ? 0.0F : 1.0F);
            // Colour -1 has all bits set.
            data[vertex * 8 + 3] = -1;
            data[vertex * 8 + 4] = Float.floatToRawIntBits(us[vertex]);
            data[vertex * 8 + 5] = Float.floatToRawIntBits(vs[vertex]);
        }
        // Tint index -1 means untinted; the face is north with shading on.
        return new BakedQuad(data, -1, Direction.NORTH, sprite, true);
    }
}
