/*
 * Applies per-slot hat adjustments at render time in two parts: pose changes (offset, three
 * rotations, uniform scale) pushed onto a PoseStack, and appearance changes (opacity, hue,
 * saturation, lightness, brightness, contrast) applied by wrapping the caller's MultiBufferSource.
 * appearanceBuffers returns one of three things: a sink that drops all geometry, the caller's
 * buffers unchanged, or an AppearanceBufferSource. That source reroutes the standard translucent
 * block layer and wraps each vertex consumer. With a shader texture it swaps each quad onto a
 * recolored texture from ShaderAppearanceTextureCache; otherwise it scales alpha and may pack
 * color settings into the overlay and light coordinates. Slot-layout helpers count the rendered
 * hats whose opacity is visible, and applyRenderPriority only scales once that kind of count
 * reaches 2.
 */
package lanviza.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fonnymunkey.simplehats.common.entity.HatDisplay;
import fonnymunkey.simplehats.common.item.HatItem;

import io.wispforest.accessories.Accessories;
import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;

import net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.IVertexConsumerExtension;

import lanviza.HatSlotAdjustmentSet;
import lanviza.HatStandAdjustmentStorage;
import lanviza.HatStandSupport;

public final class HatSlotAdjustmentTransforms {
    /**
     * Key of the accessories container that visibleSimpleHatLayout(LivingEntity) reads hat stacks
     * from.
     */
    private static final String SIMPLEHAT_SLOT = "simplehat";
    /**
     * Opacity in percent. isOpacityVisible treats values at or below it as hidden, and
     * appearanceBuffers discards them in world-transparent passes, so both agree that exactly 10
     * is invisible.
     */
    public static final double MIN_VISIBLE_OPACITY = 10.0D;
    /**
     * Holds no state, so one instance is shared by every discarded draw.
     */
    private static final VertexConsumer DISCARDING_VERTEX_CONSUMER =
            new DiscardingVertexConsumer();
    /**
     * Returns the same dropping consumer for every render type, so a hat drawn through it produces
     * no geometry at all.
     */
    private static final MultiBufferSource DISCARDING_BUFFERS =
            renderType -> DISCARDING_VERTEX_CONSUMER;

    private HatSlotAdjustmentTransforms() {
    }

    /**
     * Reads the player's synced adjustments and passes visibleHatCount 0 through the next
     * overload, so no render-priority scaling happens.
     */
    public static void apply(PoseStack poseStack, Player player, int slotIndex) {
        apply(poseStack, HatSlotAdjustmentClientSync.adjustmentsFor(player), slotIndex);
    }

    /**
     * A visibleHatCount of 0 makes applyRenderPriority return at once.
     */
    public static void apply(PoseStack poseStack, HatSlotAdjustmentSet adjustments, int slotIndex) {
        apply(poseStack, adjustments, slotIndex, 0);
    }

    /**
     * Steps run in a fixed order: translate, rotate about X, then Y, then Z, apply the user scale,
     * then the priority scale. Each PoseStack call multiplies onto the current matrix, so the
     * offset is in the incoming frame and later steps act in the rotated frame. Reordering them
     * moves or turns the hat differently.
     */
    public static void apply(PoseStack poseStack, HatSlotAdjustmentSet adjustments, int slotIndex, int visibleHatCount) {
        double x = adjustments.get(slotIndex, HatSlotAdjustmentSet.FIELD_LEFT_RIGHT);
        double y = adjustments.get(slotIndex, HatSlotAdjustmentSet.FIELD_HEIGHT);
        double z = adjustments.get(slotIndex, HatSlotAdjustmentSet.FIELD_FORWARD_BACK);
        double pitch = adjustments.get(slotIndex, HatSlotAdjustmentSet.FIELD_ROTATION_X);
        double yaw = adjustments.get(slotIndex, HatSlotAdjustmentSet.FIELD_ROTATION_Y);
        double roll = adjustments.get(slotIndex, HatSlotAdjustmentSet.FIELD_ROTATION_Z);
        float scale = (float) adjustments.get(slotIndex, HatSlotAdjustmentSet.FIELD_SCALE);

        poseStack.translate(x, y, z);
        // Zero angles and a scale of exactly 1 skip the matrix multiply. The translation above
        // always runs, even when it is zero.
        if (pitch != 0.0D) {
            poseStack.mulPose(Axis.XP.rotationDegrees((float) pitch));
        }
        if (yaw != 0.0D) {
            poseStack.mulPose(Axis.YP.rotationDegrees((float) yaw));
        }
        if (roll != 0.0D) {
            poseStack.mulPose(Axis.ZP.rotationDegrees((float) roll));
        }
        if (scale != 1.0F) {
            poseStack.scale(scale, scale, scale);
        }
        // Runs last so the tiny priority factor multiplies on top of the user's own scale.
        applyRenderPriority(poseStack, slotIndex, visibleHatCount);
    }

    public static void applyRenderPriority(PoseStack poseStack, int slotIndex, int visibleHatCount) {
        if (visibleHatCount < 2) {
            return;
        }

        // Lower slots are scaled up slightly so stacked hats do not z-fight.
        int clampedSlot = HatSlotAdjustmentSet.clampSlotIndex(slotIndex);
        // A clamped slot of 0 gives 1.002, slot 1 gives 1.001 and slot 2 gives exactly 1.0, which
        // the check below skips. Any clamped slot above 2 would give a factor below 1.
        float renderPriority = 1.0F + (2 - clampedSlot) * 0.0010F;
        if (renderPriority != 1.0F) {
            poseStack.scale(renderPriority, renderPriority, renderPriority);
        }
    }

    /**
     * Resolves the player's synced adjustments, then applies no cutout and no shader UV fallback.
     */
    public static MultiBufferSource appearanceBuffers(
            MultiBufferSource buffers,
            Player player,
            int slotIndex
    ) {
        return appearanceBuffers(
                buffers,
                HatSlotAdjustmentClientSync.adjustmentsFor(player),
                slotIndex
        );
    }

    public static MultiBufferSource appearanceBuffers(
            MultiBufferSource buffers,
            HatSlotAdjustmentSet adjustments,
            int slotIndex
    ) {
        // Defaults stableAlphaCutout to false.
        return appearanceBuffers(buffers, adjustments, slotIndex, false);
    }

    public static MultiBufferSource appearanceBuffers(
            MultiBufferSource buffers,
            HatSlotAdjustmentSet adjustments,
            int slotIndex,
            boolean stableAlphaCutout
    ) {
        // Defaults allowOpaqueShaderUvFallback to false.
        return appearanceBuffers(buffers, adjustments, slotIndex, stableAlphaCutout, false);
    }

    /**
     * Opacity and saturation are percentages with 100 as identity; hue is in degrees with 0 or 360
     * as identity; lightness, brightness and contrast are offsets with 0 as identity. Each
     * comparison uses a 0.001 tolerance.
     */
    public static MultiBufferSource appearanceBuffers(
            MultiBufferSource buffers,
            HatSlotAdjustmentSet adjustments,
            int slotIndex,
            boolean stableAlphaCutout,
            boolean allowOpaqueShaderUvFallback
    ) {
        double opacity = adjustments.get(slotIndex, HatSlotAdjustmentSet.FIELD_OPACITY);
        double hue = adjustments.get(slotIndex, HatSlotAdjustmentSet.FIELD_HUE);
        double saturation = adjustments.get(slotIndex, HatSlotAdjustmentSet.FIELD_SATURATION);
        double lightness = adjustments.get(slotIndex, HatSlotAdjustmentSet.FIELD_LIGHTNESS);
        double brightness = adjustments.get(slotIndex, HatSlotAdjustmentSet.FIELD_BRIGHTNESS);
        double contrast = adjustments.get(slotIndex, HatSlotAdjustmentSet.FIELD_CONTRAST);
        boolean shaderPackInUse = ShaderPackCompatibility.isShaderPackInUse();
        // Without a shader pack, transparent world output is always possible. With one, it is
        // possible only if the deferred entity batch can be flushed.
        boolean worldTransparentOutput =
                !shaderPackInUse || ShaderPackCompatibility.canFlushDeferredEntityBatch();
        // True only for a hat below full opacity, drawn during the deferred entity pass, when
        // transparent output is possible.
        boolean worldTransparent = opacity < 99.999D
                && worldTransparentOutput
                && DeferredHatRenderBuffer.isDeferredEntityPass();

        // Hats at or below the minimum visible opacity are not drawn at all.
        if (worldTransparent && opacity <= MIN_VISIBLE_OPACITY) {
            // Outside a world-transparent pass, a hat at or below the threshold is not dropped
            // here. It continues below with its alpha scaled instead.
            return DISCARDING_BUFFERS;
        }

        // Identity fast path: every setting is at its default and neither cutout nor UV fallback
        // was asked for, so the caller's buffers go back untouched. For example, a hue of 359.9995
        // counts as 0.
        if (opacity >= 99.999D
                && saturation >= 99.999D
                && saturation <= 100.001D
                && (hue <= 0.001D || hue >= 359.999D)
                && Math.abs(lightness) <= 0.001D
                && Math.abs(brightness) <= 0.001D
                && Math.abs(contrast) <= 0.001D
                && !stableAlphaCutout
                && !allowOpaqueShaderUvFallback) {
            return buffers;
        }

        if (worldTransparent) {
            // The per-slot deferred buffer replaces the caller's buffers as the delegate, so
            // translucent hats are written into the deferred batch.
            buffers = DeferredHatRenderBuffer.buffers(slotIndex);
        }

        // Mirrors the color checks of the fast path, so it is true exactly when any color setting
        // is off its default.
        boolean colorTransform = saturation < 99.999D
                || saturation > 100.001D
                || (hue > 0.001D && hue < 359.999D)
                || Math.abs(lightness) > 0.001D
                || Math.abs(brightness) > 0.001D
                || Math.abs(contrast) > 0.001D;
        // Under a shader pack, world-transparent opacity goes into the recolored texture instead
        // of the vertex alpha.
        boolean bakeOpacityIntoTexture = shaderPackInUse && worldTransparent;
        // Because && binds tighter than ||, the UV fallback flag forces a shader texture on its
        // own. Otherwise a shader texture needs a shader pack plus either a color change or baked
        // opacity.
        boolean shaderTexture = allowOpaqueShaderUvFallback
                || shaderPackInUse && (colorTransform || bakeOpacityIntoTexture);

        // Opacity becomes a 0..1 factor, so 50 becomes 0.5. Color values are narrowed to float
        // unchanged.
        return new AppearanceBufferSource(
                buffers, (float) (opacity / 100.0D),
                (float) hue, (float) saturation, (float) lightness,
                (float) brightness, (float) contrast, colorTransform, shaderTexture,
                bakeOpacityIntoTexture, shaderPackInUse, worldTransparent,
                stableAlphaCutout
        );
    }

    public static int firstVisibleSimpleHatSlot(LivingEntity entity) {
        // firstSlot is 0 both when slot 0 holds the first hat and when no hat is found. Check
        // visibleCount to tell these cases apart.
        return visibleSimpleHatLayout(entity).firstSlot();
    }

    public static int visibleSimpleHatCount(LivingEntity entity) {
        return visibleSimpleHatLayout(entity).visibleCount();
    }

    public static int visibleSimpleHatCount(
            AccessoriesContainer container,
            boolean showCosmetics
    ) {
        return visibleSimpleHatLayout(container, showCosmetics).visibleCount();
    }

    public static int visibleSimpleHatCount(
            AccessoriesContainer container,
            boolean showCosmetics,
            HatSlotAdjustmentSet adjustments
    ) {
        return visibleSimpleHatLayout(container, showCosmetics, adjustments).visibleCount();
    }

    /**
     * Returns an empty layout (0, 0) when the entity has no accessories capability or no hat
     * container. Non-players get null adjustments, so opacity does not affect their count.
     */
    public static VisibleSimpleHatLayout visibleSimpleHatLayout(LivingEntity entity) {
        AccessoriesCapability accessoriesCapability = AccessoriesCapability.get(entity);
        if (accessoriesCapability == null) {
            return new VisibleSimpleHatLayout(0, 0);
        }

        AccessoriesContainer container = accessoriesCapability.getContainers().get(SIMPLEHAT_SLOT);
        if (container == null) {
            return new VisibleSimpleHatLayout(0, 0);
        }

        // The client's cosmetic option decides whether cosmetic stacks take the place of real
        // ones.
        boolean showCosmetics = Accessories.config().clientOptions.showCosmeticAccessories();
        HatSlotAdjustmentSet adjustments = entity instanceof Player player
                ? HatSlotAdjustmentClientSync.adjustmentsFor(player)
                : null;
        return visibleSimpleHatLayout(container, showCosmetics, adjustments);
    }

    public static VisibleSimpleHatLayout visibleSimpleHatLayout(
            AccessoriesContainer container,
            boolean showCosmetics
    ) {
        return visibleSimpleHatLayout(container, showCosmetics, null);
    }

    public static VisibleSimpleHatLayout visibleSimpleHatLayout(
            AccessoriesContainer container,
            boolean showCosmetics,
            HatSlotAdjustmentSet adjustments
    ) {
        int firstVisibleSlot = 0;
        int visibleCount = 0;

        // Scans no more slots than the adjustment set supports, and no more than the container
        // holds.
        int slotCount = Math.min(HatSlotAdjustmentSet.SLOT_COUNT, container.getSize());
        for (int slot = 0; slot < slotCount; slot++) {
            ItemStack stack = stackToRender(container, slot, showCosmetics);
            // Skips slots without a hat item, and slots whose rendering the container has turned
            // off.
            if (!isSimpleHat(stack) || !container.shouldRender(slot)) {
                continue;
            }

            // firstVisibleSlot keeps moving until the first opacity-visible hat is counted. If hat
            // slots 0 and 1 render and only slot 1 is opacity-visible, the result is (1, 1). If
            // neither is visible, the result is (1, 0), the last rendered hat.
            if (visibleCount == 0) {
                firstVisibleSlot = slot;
            }
            // With null adjustments every rendered hat counts, whatever its opacity.
            if (adjustments == null || isOpacityVisible(adjustments, slot)) {
                visibleCount++;
            }
        }

        return new VisibleSimpleHatLayout(firstVisibleSlot, visibleCount);
    }

    public static boolean isSimpleHat(ItemStack stack) {
        // Null and empty stacks both give false, so callers can pass raw container contents.
        return stack != null && !stack.isEmpty() && stack.getItem() instanceof HatItem;
    }

    public static boolean isOpacityVisible(HatSlotAdjustmentSet adjustments, int slot) {
        // Strict comparison, so an opacity of exactly 10 counts as hidden.
        return adjustments.get(slot, HatSlotAdjustmentSet.FIELD_OPACITY) > MIN_VISIBLE_OPACITY;
    }

    /**
     * Returns true at the first stand slot that holds a hat with visible opacity. An empty stack
     * list gives false.
     */
    public static boolean hasVisibleHat(HatDisplay hatStand) {
        HatSlotAdjustmentSet adjustments = HatStandAdjustmentStorage.get(hatStand);
        NonNullList<ItemStack> stacks = HatStandSupport.renderStacks(hatStand);
        for (int slot = 0; slot < stacks.size(); slot++) {
            if (HatStandSupport.isSimpleHat(stacks.get(slot))
                    && isOpacityVisible(adjustments, slot)) {
                return true;
            }
        }
        return false;
    }

    public static ItemStack stackToRender(AccessoriesContainer container, int slot, boolean showCosmetics) {
        ItemStack real = container.getAccessories().getItem(slot);
        // With cosmetics hidden, the real stack is used even when a cosmetic is present.
        if (!showCosmetics) {
            return real;
        }

        ItemStack cosmetic = container.getCosmeticAccessories().getItem(slot);
        // A missing or empty cosmetic falls back to the real stack.
        return cosmetic == null || cosmetic.isEmpty() ? real : cosmetic;
    }

    public record VisibleSimpleHatLayout(int firstSlot, int visibleCount) {
    }

    /**
     * Wraps the delegate source with the settings from one appearanceBuffers call. getBuffer
     * handles vanilla-style draws, and lanviza$prepareSodiumQuad handles mutable quads passed
     * through NeoAppearanceProvider. opacity is a 0..1 factor; bakeOpacity and alphaCutout come
     * from bakeOpacityIntoTexture and stableAlphaCutout.
     */
    private record AppearanceBufferSource(
            MultiBufferSource delegate,
            float opacity,
            float hue,
            float saturation,
            float lightness,
            float brightness,
            float contrast,
            boolean colorTransform,
            boolean shaderTexture,
            boolean bakeOpacity,
            boolean shaderPackInUse,
            boolean worldTransparent,
            boolean alphaCutout
    ) implements MultiBufferSource, NeoAppearanceProvider {
        @Override
        public boolean lanviza$hasColorTransform() {
            // A shader texture counts as a transform even with no color change, because it still
            // swaps the quad's texture.
            return colorTransform || shaderTexture;
        }

        @Override
        public VertexConsumer lanviza$prepareSodiumQuad(
                TextureAtlasSprite sprite,
                Object mutableQuad,
                boolean isCutout,
                boolean useBatchedDirect,
                boolean useFoil
        ) {
            // Quads keep the standard path when no texture swap is needed, or when the quad is not
            // a MutableQuadView whose UVs and colors can be rewritten.
            if ((!colorTransform && !shaderTexture) || !(mutableQuad instanceof MutableQuadView quad)) {
                return sodiumFallbackConsumer(isCutout, useBatchedDirect, useFoil);
            }
            if (sprite == null) {
                return sodiumFallbackConsumer(isCutout, useBatchedDirect, useFoil);
            }

            // The recolored texture bakes in one tint per quad, so a quad whose four vertices have
            // different colors cannot use it and falls back.
            int firstColor = quad.color(0);
            for (int vertex = 1; vertex < 4; vertex++) {
                if (quad.color(vertex) != firstColor) {
                    return sodiumFallbackConsumer(isCutout, useBatchedDirect, useFoil);
                }
            }

            try {
                float tintRed = HatColorAdjustmentMath.redFromArgb(firstColor);
                float tintGreen = HatColorAdjustmentMath.greenFromArgb(firstColor);
                float tintBlue = HatColorAdjustmentMath.blueFromArgb(firstColor);
                // Below full opacity a quad is drawn translucent even if it is cutout. Cutout is
                // used only at full opacity.
                boolean translucentOpacity = opacity < 0.99999F;
                boolean cutout = (isCutout || alphaCutout) && !translucentOpacity;
                // When opacity is baked, it goes into the texture. Otherwise 1 is passed and the
                // vertex alpha is scaled in the loop below.
                RenderType sourceType = ShaderAppearanceTextureCache.renderType(
                        sprite,
                        hue,
                        saturation,
                        lightness,
                        brightness,
                        contrast,
                        tintRed,
                        tintGreen,
                        tintBlue,
                        bakeOpacity ? opacity : 1.0F,
                        cutout,
                        worldTransparent && translucentOpacity,
                        shaderPackInUse
                );
                // A false result means the UVs could not be moved onto the recolored texture, so
                // the standard path is used.
                if (!ShaderAppearanceTextureCache.remapQuad(sprite, quad)) {
                    return sodiumFallbackConsumer(isCutout, useBatchedDirect, useFoil);
                }

                // RGB is set to white because the tint now lives in the texture. Alpha is kept, or
                // scaled when not baked: alpha 255 at opacity 0.5 gives Math.round(127.5) = 128.
                for (int vertex = 0; vertex < 4; vertex++) {
                    int color = quad.color(vertex);
                    int alpha = color >>> 24 & 255;
                    if (!bakeOpacity) {
                        alpha = clampChannel(Math.round(alpha * opacity));
                    }
                    quad.color(vertex, alpha << 24 | 0x00FFFFFF);
                }
                return sodiumGlintConsumer(sourceType, useBatchedDirect, useFoil);
            } catch (RuntimeException ignored) {
                return sodiumFallbackConsumer(isCutout, useBatchedDirect, useFoil);
            }
        }

        private VertexConsumer sodiumFallbackConsumer(
                boolean isCutout,
                boolean useBatchedDirect,
                boolean useFoil
        ) {
            // Cutout sheet only for cutout quads at full opacity; everything else goes to the
            // translucent sheet so that alpha can blend.
            RenderType sourceType = isCutout && opacity >= 0.99999F
                    ? Sheets.cutoutBlockSheet()
                    : Sheets.translucentCullBlockSheet();
            VertexConsumer targetConsumer =
                    sodiumGlintConsumer(sourceType, useBatchedDirect, useFoil);
            // At full opacity the plain consumer is returned. Below it, the wrapper with
            // appearanceLight false only scales alpha and passes overlay and light through.
            return opacity >= 0.99999F
                    ? targetConsumer
                    : new AppearanceVertexConsumer(
                    targetConsumer,
                    opacity, hue, saturation, lightness, brightness, contrast, false
            );
        }

        private VertexConsumer sodiumGlintConsumer(
                RenderType sourceType,
                boolean useBatchedDirect,
                boolean useFoil
        ) {
            // Without foil the plain buffer is used; with foil, the glint-wrapping buffer is used,
            // in its direct or batched variant.
            if (!useFoil) {
                return delegate.getBuffer(sourceType);
            }
            return useBatchedDirect
                    ? ItemRenderer.getFoilBufferDirect(
                    delegate, sourceType, true, true
            )
                    : ItemRenderer.getFoilBuffer(
                    delegate, sourceType, true, true
            );
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            // This is an identity comparison against the translucent cull block sheet instance.
            // Every other render type is only wrapped for opacity.
            boolean standardLayer = renderType
                    == Sheets.translucentCullBlockSheet();
            // The dedicated appearance render type is used only for color changes on the standard
            // layer, and only when HatAppearanceRenderer reports it is available.
            boolean neoLayer = colorTransform
                    && standardLayer
                    && HatAppearanceRenderer.isAvailable();

            // The shader texture path takes precedence. The consumer for the original type still
            // receives any vertices sent one at a time instead of as baked quads.
            if (shaderTexture && standardLayer) {
                VertexConsumer fallbackConsumer = delegate.getBuffer(renderType);
                return new ShaderAppearanceVertexConsumer(
                        delegate, fallbackConsumer,
                        opacity, hue, saturation, lightness, brightness, contrast,
                        bakeOpacity, shaderPackInUse, worldTransparent, alphaCutout
                );
            }

            RenderType targetType = renderType;
            // Branch order matters: cutout wins over the appearance type and world transparency,
            // and the appearance type wins over world transparency.
            if (standardLayer && alphaCutout) {
                targetType = neoLayer
                        ? HatAppearanceRenderer.cutoutRenderType()
                        : Sheets.cutoutBlockSheet();
            } else if (neoLayer) {
                targetType = HatAppearanceRenderer.renderType(worldTransparent);
            } else if (standardLayer && worldTransparent) {
                targetType = shaderPackInUse
                        ? HatAppearanceRenderer.shaderPackTranslucentTexture(
                        TextureAtlas.LOCATION_BLOCKS
                )
                        : HatAppearanceRenderer.translucentTexture(
                        TextureAtlas.LOCATION_BLOCKS, true
                );
            }

            VertexConsumer targetConsumer = delegate.getBuffer(targetType);
            // The wrapper is needed below full opacity, or on the appearance layer, where overlay
            // and light must carry the packed color settings.
            return (opacity >= 0.99999F && !neoLayer)
                    ? targetConsumer
                    : new AppearanceVertexConsumer(
                    targetConsumer, opacity, hue, saturation, lightness, brightness, contrast, neoLayer
            );
        }
    }

    private static int clampChannel(int value) {
        // Limits a value to the 0..255 range of an 8-bit color channel.
        return Math.max(0, Math.min(255, value));
    }

    private static int packAppearance(
            float hue,
            float saturation,
            float lightness
    ) {
        // Packs hue 0..360 into bits 0-8, saturation 0..500 into bits 9-17, and lightness+100
        // (0..200) into bits 18 and up. Hue 120, saturation 100, lightness 0 gives 120 | 51200 |
        // 26214400 = 26265720.
        int packedHue = Math.max(0, Math.min(360, Math.round(hue)));
        int packedSaturation = Math.max(0, Math.min(500, Math.round(saturation)));
        int packedLightness = Math.max(0, Math.min(200, Math.round(lightness) + 100));
        return packedHue | (packedSaturation << 9) | (packedLightness << 18);
    }

    private static int encodeAppearanceLight(
            int upstreamLight,
            float brightness,
            float contrast
    ) {
        // Brightness and contrast are offset by 100 and clamped to 0..200. Both at 0 with light
        // 0x00F000F0 give 0x00F000F0 | 0x6400 | 0x64000000 = 0x64F064F0.
        int packedBrightness = Math.max(0, Math.min(200, Math.round(brightness) + 100));
        int packedContrast = Math.max(0, Math.min(200, Math.round(contrast) + 100));
        // Keep the low byte of each light half; brightness and contrast take the high bytes.
        return (upstreamLight & 0x00FF00FF)
                | (packedBrightness << 8)
                | (packedContrast << 24);
    }

    /**
     * Scales vertex alpha by opacity. When appearanceLight is true, it also replaces the overlay
     * coordinates with the packed hue, saturation and lightness, and the high light bytes with
     * brightness and contrast, for the appearance render type to read.
     */
    private static final class AppearanceVertexConsumer
            implements VertexConsumer, IVertexConsumerExtension {
        private final VertexConsumer delegate;
        private final float opacity;
        private final int appearanceOverlay;
        private final int appearanceUv1U;
        private final int appearanceUv1V;
        private final boolean appearanceLight;
        private final float brightnessOffset;
        private final float contrastOffset;

        private AppearanceVertexConsumer(
                VertexConsumer delegate,
                float opacity,
                float hue,
                float saturation,
                float lightness,
                float brightnessOffset,
                float contrastOffset,
                boolean appearanceLight
        ) {
            this.delegate = delegate;
            this.opacity = opacity;
            this.appearanceOverlay = packAppearance(
                    hue, saturation, lightness
            );
            // Splits the packed value into 16-bit halves for UV1. 26265720 gives U = 51320 and V =
            // 400.
            this.appearanceUv1U = appearanceOverlay & 0xFFFF;
            this.appearanceUv1V = appearanceOverlay >>> 16 & 0xFFFF;
            this.appearanceLight = appearanceLight;
            this.brightnessOffset = brightnessOffset;
            this.contrastOffset = contrastOffset;
        }

        @Override
        public void putBulkData(
                PoseStack.Pose pose,
                BakedQuad quad,
                float red,
                float green,
                float blue,
                float alpha,
                int packedLight,
                int packedOverlay,
                boolean readExistingColor
        ) {
            // Rejoins the halves as V << 16 | U, which equals appearanceOverlay, in place of the
            // caller's overlay.
            int overlay = appearanceLight
                    ? appearanceUv1V << 16 | appearanceUv1U
                    : packedOverlay;
            // Alpha is clamped to 0..1 after scaling, so out-of-range inputs cannot overflow.
            float adjustedAlpha = Math.max(0.0F, Math.min(1.0F, alpha * opacity));
            int light = appearanceLight
                    ? encodeAppearanceLight(packedLight, brightnessOffset, contrastOffset)
                    : packedLight;
            delegate.putBulkData(
                    pose, quad, red, green, blue, adjustedAlpha,
                    light, overlay, readExistingColor
            );
        }

        @Override public VertexConsumer addVertex(float x, float y, float z) {
            delegate.addVertex(x, y, z);
            return this;
        }
        @Override public VertexConsumer setColor(int r, int g, int b, int a) {
            // Alpha is scaled and rounded, so a = 200 at opacity 0.25 becomes 50.
            int adjustedAlpha = clampChannel(Math.round(a * opacity));
            delegate.setColor(r, g, b, adjustedAlpha);
            return this;
        }
        @Override public VertexConsumer setUv(float u, float v) {
            delegate.setUv(u, v);
            return this;
        }
        @Override public VertexConsumer setUv1(int u, int v) {
            if (appearanceLight) {
                // The caller's overlay coordinates are dropped in favor of the packed appearance
                // values.
                delegate.setUv1(appearanceUv1U, appearanceUv1V);
            } else {
                delegate.setUv1(u, v);
            }
            return this;
        }
        @Override public VertexConsumer setUv2(int u, int v) {
            if (appearanceLight) {
                // Rejoins u and v into one packed light value, encodes it, then splits it back
                // into the two halves the delegate expects.
                int light = encodeAppearanceLight(u | v << 16, brightnessOffset, contrastOffset);
                delegate.setUv2(light & 0xFFFF, light >>> 16);
            } else {
                delegate.setUv2(u, v);
            }
            return this;
        }
        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            delegate.setNormal(x, y, z);
            return this;
        }
    }

    /**
     * Ignores every call, and each setter returns itself so chained vertex calls still work.
     */
    private static final class DiscardingVertexConsumer
            implements VertexConsumer, IVertexConsumerExtension {
        @Override public VertexConsumer addVertex(float x, float y, float z) { return this; }
        @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setUv1(int u, int v) { return this; }
        @Override public VertexConsumer setUv2(int u, int v) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
        @Override
        public void putBulkData(PoseStack.Pose pose, BakedQuad quad, float r, float g, float b, float a,
                int packedLight, int packedOverlay, boolean readExistingColor) {
        }
    }

    /**
     * Draws standard hat quads with a remapped texture that carries the color
     * adjustments, and passes immediate-mode vertices on to a fallback consumer.
     */
    private static final class ShaderAppearanceVertexConsumer
            implements VertexConsumer, IVertexConsumerExtension {
        /**
         * buffers supplies the recolored render type for each quad, while fallback receives
         * immediate-mode vertex calls.
         */
        private final MultiBufferSource buffers;
        private final VertexConsumer fallback;
        private final float opacity;
        private final float hue;
        private final float saturation;
        private final float lightness;
        private final float brightness;
        private final float contrast;
        private final boolean bakeOpacity;
        private final boolean shaderPackInUse;
        private final boolean worldTransparent;
        private final boolean alphaCutout;

        private ShaderAppearanceVertexConsumer(
                MultiBufferSource buffers,
                VertexConsumer fallback,
                float opacity,
                float hue,
                float saturation,
                float lightness,
                float brightness,
                float contrast,
                boolean bakeOpacity,
                boolean shaderPackInUse,
                boolean worldTransparent,
                boolean alphaCutout
        ) {
            this.buffers = buffers;
            this.fallback = fallback;
            this.opacity = opacity;
            this.hue = hue;
            this.saturation = saturation;
            this.lightness = lightness;
            this.brightness = brightness;
            this.contrast = contrast;
            this.bakeOpacity = bakeOpacity;
            this.shaderPackInUse = shaderPackInUse;
            this.worldTransparent = worldTransparent;
            this.alphaCutout = alphaCutout;
        }

        @Override
        public void putBulkData(
                PoseStack.Pose pose,
                BakedQuad quad,
                float red,
                float green,
                float blue,
                float alpha,
                int packedLight,
                int packedOverlay,
                boolean readExistingColor
        ) {
            // Tint is rounded to 8-bit steps before lookup, so red 0.5 becomes 128 and reaches the
            // cache as about 0.502. Tints that round to the same bytes give equal lookup values.
            int tintRed = clampChannel(Math.round(red * 255.0F));
            int tintGreen = clampChannel(Math.round(green * 255.0F));
            int tintBlue = clampChannel(Math.round(blue * 255.0F));
            // Scaled alpha is clamped to 0..1. It is baked into the texture when bakeOpacity is
            // true, and written to the vertices otherwise.
            float adjustedAlpha = Math.max(0.0F, Math.min(1.0F, alpha * opacity));
            RenderType targetType = ShaderAppearanceTextureCache.renderType(
                    quad.getSprite(),
                    hue,
                    saturation,
                    lightness,
                    brightness,
                    contrast,
                    tintRed / 255.0F,
                    tintGreen / 255.0F,
                    tintBlue / 255.0F,
                    bakeOpacity ? adjustedAlpha : 1.0F,
                    alphaCutout,
                    worldTransparent && opacity < 0.99999F,
                    shaderPackInUse
            );
            // The render type is looked up for every quad, because the texture depends on the
            // quad's sprite and tint.
            VertexConsumer target = buffers.getBuffer(targetType);
            // Returns a copy of the quad whose UVs point into the recolored texture.
            BakedQuad shaderQuad = ShaderAppearanceTextureCache.remapQuad(
                    quad.getSprite(), quad, alphaCutout
            );
            // The tint is already in the texture, so vertices stay white; baked
            // opacity also leaves the vertex alpha fully opaque.
            if (bakeOpacity) {
                adjustedAlpha = 1.0F;
            }
            // readExistingColor is false, so the quad's own vertex colors are ignored in favor of
            // the white color passed here.
            target.putBulkData(
                    pose, shaderQuad, 1.0F, 1.0F, 1.0F, adjustedAlpha,
                    packedLight, packedOverlay, false
            );
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            fallback.addVertex(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            // Only alpha is adjusted on the immediate-mode path; hue and the other color settings
            // do not reach these vertices.
            fallback.setColor(r, g, b, clampChannel(Math.round(a * opacity)));
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            fallback.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            fallback.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            fallback.setUv2(u, v);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            fallback.setNormal(x, y, z);
            return this;
        }
    }
}
