package lanviza.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;

import fonnymunkey.simplehats.common.entity.HatDisplay;
import fonnymunkey.simplehats.common.init.ModRegistry;

import io.wispforest.accessories.api.AccessoriesCapability;

import java.util.List;
import java.util.function.Predicate;

import lanviza.GameWorld;
import lanviza.HatSlotAdjustmentSet;
import lanviza.HatStandAdjustmentStorage;
import lanviza.HatStandSupport;

import net.minecraft.client.CameraType;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.TextureAtlas;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The vertices of one frame, read back per render type. */
class HatRenderTest {
    @AfterEach
    void resetAdjustments() {
        // The slot config is static, so every test here leaves it at defaults.
        HatSlotAdjustmentConfig.resetAll();
    }

    /** The player's base hat takes its slot's offset, opacity and colour; extra hats join it. */
    @Test
    void playerHatTakesItsSlotsOffsetOpacityAndColour() {
        try (GameWorld world = new GameWorld()) {
            GameWorld.hats(world.player).setItem(0, GameWorld.hat(ModRegistry.TOPHAT));
            world.tick(2);
            world.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            // Reset again once the world is up, so the baseline frame uses defaults.
            HatSlotAdjustmentConfig.resetAll();

            List<BufferBuilder.Vertex> plain = drawn(world, type -> type == Sheets.translucentCullBlockSheet());
            // One hat here draws 24 vertices, six quads.
            assertEquals(24, plain.size());

            HatSlotAdjustmentConfig.slot(0).height = 0.5D;
            // Expected lift: 0.5 x 0.625 x 1.01 = 0.315625.
            List<BufferBuilder.Vertex> raised = drawn(world, type -> type == Sheets.translucentCullBlockSheet());
            // The offset is in the hat's own space: head-item size 0.625, lifted 1% off the head.
            assertEquals(0.5D * 0.625D * 1.01D, meanY(raised) - meanY(plain), 1.0E-4D);

            HatSlotAdjustmentConfig.slot(0).opacity = 50.0D;
            List<BufferBuilder.Vertex> faded = drawn(world,
                    type -> type == HatAppearanceRenderer.translucentTexture(TextureAtlas.LOCATION_BLOCKS, true));
            assertEquals(24, faded.size());
            // 50% of 255 is 127.5, drawn as 128.
            faded.forEach(vertex -> assertEquals(128, vertex.alpha));
            // A translucent hat waits in its slot's batch, drawn at the particles stage after all else.
            assertSame(HatAppearanceRenderer.translucentTexture(TextureAtlas.LOCATION_BLOCKS, true),
                    BufferUploader.drawn().getLast().renderType());

            HatSlotAdjustmentConfig.slot(0).opacity = 100.0D;
            HatSlotAdjustmentConfig.slot(0).hue = 180.0D;
            HatSlotAdjustmentConfig.slot(0).saturation = 150.0D;
            HatSlotAdjustmentConfig.slot(0).lightness = 10.0D;
            HatSlotAdjustmentConfig.slot(0).brightness = 20.0D;
            HatSlotAdjustmentConfig.slot(0).contrast = -30.0D;
            List<BufferBuilder.Vertex> recoloured = drawn(world, type -> type == HatAppearanceRenderer.renderType(false));
            assertEquals(24, recoloured.size());
            // Hue, saturation and lightness go in the overlay; brightness and contrast (offset by 100) in the light's high bytes.
            recoloured.forEach(vertex -> assertEquals(180 | 150 << 9 | 110 << 18, vertex.packedOverlay()));
            // Lightness is offset by 100 as well: 10 gives 110 at bit 18. Hue 180 uses bits 0-8
            // and saturation 150 bits 9-17. Brightness 20 + 100 = 120 and contrast -30 + 100 = 70.
            recoloured.forEach(vertex -> assertEquals(120, vertex.lightU >> 8));
            recoloured.forEach(vertex -> assertEquals(70, vertex.lightV >> 8));
            // Saturation raised alone is a colour change too.
            HatSlotAdjustmentConfig.resetAll();
            HatSlotAdjustmentConfig.slot(0).saturation = 300.0D;
            // Saturation 300 with all else default still takes the recolour render type.
            assertEquals(24, drawn(world, type -> type == HatAppearanceRenderer.renderType(false)).size());

            // With three hats, Simple Hats draws the base hat and ExtraSimpleHatLayer the other two.
            HatSlotAdjustmentConfig.resetAll();
            GameWorld.hats(world.player).setItem(1, GameWorld.hat(ModRegistry.CROWN));
            GameWorld.hats(world.player).setItem(2, GameWorld.hat(ModRegistry.BEANIE));
            world.tick(2);
            // Three hats of 24 vertices each: 72.
            assertEquals(72, drawn(world, type -> type == Sheets.translucentCullBlockSheet()).size());
            // Slot 1's hat not rendered: Simple Hats draws nothing, the other two are drawn once each.
            AccessoriesCapability.get(world.player).getContainers().get("simplehat").renderOptions().set(0, false);
            world.tick(2);
            // Two hats of 24 vertices each: 48.
            assertEquals(48, drawn(world, type -> type == Sheets.translucentCullBlockSheet()).size());
        }
    }

    /** A hidden stand draws no body, its hats and skin head at the chosen height. */
    @Test
    void hiddenStandDrawsHatsAndSkinHeadAtItsHeightWithoutItsBody() {
        try (GameWorld world = new GameWorld()) {
            world.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            HatDisplay stand = world.spawnStand();
            GameWorld.hats(stand).setItem(0, GameWorld.hat(ModRegistry.TOPHAT));
            world.tick(2);
            // The stand body is recognised by "hatdisplay" in its texture path.
            Predicate<RenderType> body = type -> type.texture().map(texture -> texture.getPath().contains("hatdisplay")).orElse(false);
            // The player's own body uses its skin too, but as a cutout; the stand's head is translucent.
            Predicate<RenderType> skin = type -> type.texture()
                    .filter(texture -> type == RenderType.entityTranslucent(texture))
                    .filter(texture -> texture.getPath().startsWith("textures/entity/player/")).isPresent();
            // A hat may be drawn cutout or translucent, so both sheets count.
            Predicate<RenderType> hat = type -> type == Sheets.cutoutBlockSheet() || type == Sheets.translucentCullBlockSheet();
            assertFalse(drawn(world, body).isEmpty());

            HatStandSupport.setBodyHidden(stand, true);
            // Index 10 is the centre height. Index 20 is 0.5 block above it, so each step is 0.05
            // block.
            HatStandSupport.setHeightOffsetIndex(stand, 10);
            world.tick(2);
            assertTrue(drawn(world, body).isEmpty());
            double centreHats = meanY(drawn(world, hat));

            HatStandSupport.setHeightOffsetIndex(stand, 20);
            HatStandSupport.setSkinUsername(stand, "Notch");
            world.tick(4);
            HatDisplay client = world.client(stand);
            assertEquals(0.9D, HatStandSupport.hiddenHatRenderY(client), 1.0E-9D);
            List<BufferBuilder.Vertex> hats = drawn(world, hat);
            // "+0.50" draws the hats half a block (grown 1%) higher than the centre.
            assertEquals(0.5D * 1.01D, meanY(hats) - centreHats, 1.0E-4D);

            // The head is centred at the hats' depth below the model origin (1.501 above the feet), grown 1%.
            double cameraY = world.minecraft.gameRenderer.getMainCamera().getPosition().y;
            // Vertex y is relative to the camera, so the camera's y is subtracted from the world
            // height.
            List<BufferBuilder.Vertex> head = drawn(world, skin);
            assertFalse(head.isEmpty());
            // 1.501 - 1.01 x 0.9 = 0.592 above the stand's feet.
            assertEquals(client.getY() + 1.501D - 1.01D * 0.9D - cameraY, midY(head), 1.0E-4D);

            // The stand's own adjustments move its hats, in the hat's space (size 0.66, grown 1%).
            HatSlotAdjustmentSet adjustments = new HatSlotAdjustmentSet();
            adjustments.set(0, HatSlotAdjustmentSet.FIELD_HEIGHT, 1.0D);
            HatStandAdjustmentStorage.set(client, adjustments);
            // Height 1.0 moves the hats 1.0 x 0.66 x 1.01 = 0.6666.
            assertEquals(0.66D * 1.01D, meanY(drawn(world, hat)) - meanY(hats), 1.0E-4D);

            // A stand's hat at opacity 40 is drawn translucent, as a player's is.
            adjustments.set(0, HatSlotAdjustmentSet.FIELD_OPACITY, 40.0D);
            HatStandAdjustmentStorage.set(client, adjustments);
            List<BufferBuilder.Vertex> faded = drawn(world,
                    type -> type == HatAppearanceRenderer.translucentTexture(TextureAtlas.LOCATION_BLOCKS, true));
            assertEquals(24, faded.size());
            // 40% of 255 = 102.
            faded.forEach(vertex -> assertEquals(102, vertex.alpha));
        }
    }

    /** Renders one frame and gives the vertices drawn with the render types chosen. */
    static List<BufferBuilder.Vertex> drawn(GameWorld world, Predicate<RenderType> types) {
        // Clears earlier batches so only this frame's are read.
        BufferUploader.reset();
        world.minecraft.gameRenderer.renderLevel(1.0F);
        return BufferUploader.drawn().stream()
                .filter(batch -> types.test(batch.renderType()))
                .flatMap(batch -> batch.vertices().stream())
                .toList();
    }

    private static double meanY(List<BufferBuilder.Vertex> vertices) {
        return vertices.stream().mapToDouble(vertex -> vertex.y).average().orElseThrow();
    }

    private static double midY(List<BufferBuilder.Vertex> vertices) {
        double min = vertices.stream().mapToDouble(vertex -> vertex.y).min().orElseThrow();
        double max = vertices.stream().mapToDouble(vertex -> vertex.y).max().orElseThrow();
        // The middle of the extremes, so the result does not depend on how the vertices are
        // spread.
        return (min + max) / 2.0D;
    }
}
