// Stand-in for Minecraft's ItemRenderer, written from this project's callers (stub host).
// An item's model is baked on first use from its sprite "<namespace>:item/<path>" in the block
// atlas: a hat is drawn as a box whose faces show that sprite. Items draw into the block sheet.
// Of the model's display transforms only HEAD is kept: it lifts the hat onto the top of the head.
// The host has no item colour handlers: the one Simple Hats registers (a dyeable hat's colour)
// is applied here.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexMultiConsumer;

import fonnymunkey.simplehats.common.item.HatItemDyeable;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    /** The hat model's HEAD display translation (blocks): its box's bottom sits on the head's top. */
    private static final float HEAD_LIFT = 0.9F;
    private final TextureManager textureManager;
    private final Map<Item, BakedModel> models = new HashMap<>();

    public ItemRenderer(TextureManager textureManager) {
        this.textureManager = textureManager;
    }

    /**
     * Level, entity and seed are ignored. Each item gets one cached model, unlike the game, whose
     * overrides can choose by them.
     */
    public synchronized BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return models.computeIfAbsent(stack.getItem(), this::bakeModel);
    }

    private BakedModel bakeModel(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        ResourceLocation spriteName = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "item/" + id.getPath());
        TextureAtlas atlas = textureManager.getAtlas(TextureAtlas.LOCATION_BLOCKS);
        return SimpleBakedModel.box(atlas.getSprite(spriteName), 4, 0, 4, 12, 6, 12, 0);
    }

    public void render(ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack,
            MultiBufferSource buffers, int light, int overlay, BakedModel model) {
        if (stack.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        if (displayContext == ItemDisplayContext.HEAD) {
            poseStack.translate(0.0F, HEAD_LIFT, 0.0F);
        }
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        // No stack carries an enchantment in the host, so none has the glint.
        VertexConsumer consumer = getFoilBufferDirect(buffers, Sheets.translucentCullBlockSheet(), true, false);
        // Tinted quads take the item's colour: Simple Hats colours a dyeable hat by its dye.
        int tint = stack.getItem() instanceof HatItemDyeable dyeable ? dyeable.getColor(stack) : 0xFFFFFF;
        RandomSource random = RandomSource.create();
        for (Direction direction : Direction.values()) {
            random.setSeed(42L);
            renderQuads(poseStack, consumer, model, direction, random, tint, light, overlay);
        }
        random.setSeed(42L);
        renderQuads(poseStack, consumer, model, null, random, tint, light, overlay);
        poseStack.popPose();
    }

    private static void renderQuads(PoseStack poseStack, VertexConsumer consumer, BakedModel model, Direction face,
            RandomSource random, int tint, int light, int overlay) {
        for (BakedQuad quad : model.getQuads(null, face, random)) {
            int color = quad.isTinted() ? tint : 0xFFFFFF;
            consumer.putBulkData(poseStack.last(), quad, (color >> 16 & 0xFF) / 255.0F, (color >> 8 & 0xFF) / 255.0F,
                    (color & 0xFF) / 255.0F, 1.0F, light, overlay, true);
        }
    }

    public static VertexConsumer getFoilBuffer(MultiBufferSource buffers, RenderType renderType, boolean isItem,
            boolean glint) {
        // isItem is ignored; the game picks the glint type by it.
        return glint
                ? VertexMultiConsumer.create(buffers.getBuffer(RenderType.entityGlint()), buffers.getBuffer(renderType))
                : buffers.getBuffer(renderType);
    }

    public static VertexConsumer getFoilBufferDirect(MultiBufferSource buffers, RenderType renderType, boolean noEntity,
            boolean glint) {
        // Same as getFoilBuffer here; the game uses its direct glint types.
        return getFoilBuffer(buffers, renderType, noEntity, glint);
    }
}
