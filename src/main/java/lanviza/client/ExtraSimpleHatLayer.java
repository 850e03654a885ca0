/*
 * Adds an extra render layer to the wide and slim player renderers and, each frame, walks the
 * entity's "simplehat" accessory container to draw up to two additional hats on the head. The
 * first simple hat found in the container is treated as the base hat and is never drawn by this
 * layer. Each later hat that is visible is drawn from the head model's pose. For players, it is
 * then moved and re-tinted by their synced per-slot adjustments. Hats are rendered through the
 * item-in-hand renderer in HEAD display context. Particles are spawned for visible player slots
 * before drawing.
 */
package lanviza.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fonnymunkey.simplehats.common.init.SimpleHatsConfigAbstract;

import io.wispforest.accessories.Accessories;
import io.wispforest.accessories.api.AccessoriesCapability;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import lanviza.HatSlotAdjustmentSet;

public final class ExtraSimpleHatLayer extends RenderLayer<LivingEntity, PlayerModel<LivingEntity>> {
    /**
     * Key used to look up the hat container in the entity's accessories capability.
     */
    private static final String SIMPLEHAT_SLOT = "simplehat";
    public ExtraSimpleHatLayer(RenderLayerParent<LivingEntity, PlayerModel<LivingEntity>> renderLayerParent) {
        super(renderLayerParent);
    }
    /**
     * Must be handed the AddLayers event so both skin models get their own layer instance.
     */
    public static void addEntityLayers(EntityRenderersEvent.AddLayers event) {
        addLayer(event, PlayerSkin.Model.WIDE);
        addLayer(event, PlayerSkin.Model.SLIM);
    }
    /**
     * Skips skin models whose renderer is not a PlayerRenderer. The raw RenderLayerParent cast
     * bridges PlayerRenderer's player-typed generics to this LivingEntity-typed layer. Reflection
     * reaches the non-public addLayer, and any lookup or invoke failure aborts with
     * IllegalStateException rather than silently rendering no hats.
     */
    private static void addLayer(EntityRenderersEvent.AddLayers event, PlayerSkin.Model skinType) {
        if (event.getSkin(skinType) instanceof final PlayerRenderer playerRenderer) {
            try {
                final var addLayer = LivingEntityRenderer.class.getDeclaredMethod("addLayer", RenderLayer.class);
                addLayer.setAccessible(true);
                addLayer.invoke(playerRenderer, new ExtraSimpleHatLayer((RenderLayerParent) playerRenderer));
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Failed to add SimpleHats on Hats player render layer", exception);
            }
        }
    }
    @Override
    public void render(PoseStack matrices, MultiBufferSource vertexConsumers, int light, LivingEntity entity,
                       float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        // Nothing is drawn, and no particles spawn, for the camera entity in first person when the
        // config forces that.
        if (shouldSkipFirstPersonRender(entity)) return;

        var capability = AccessoriesCapability.get(entity);
        if (capability == null) return;
        var container = capability.getContainers().get(SIMPLEHAT_SLOT);
        if (container == null) return;

        // Decides whether a slot's cosmetic stack replaces its real stack, both for particles and
        // for the stack drawn.
        boolean showCosmetics = Accessories.config().clientOptions.showCosmeticAccessories();
        if (entity instanceof Player player) HatParticleSpawner.spawnForVisibleSlots(player, container, showCosmetics);
        // Stays null for non-players, which disables the opacity filter in the loop below.
        HatSlotAdjustmentSet adjustments = entity instanceof Player player
                ? HatSlotAdjustmentClientSync.adjustmentsFor(player) : null;

        // Passed to each hat's transform so the adjustments can lay hats out relative to how many
        // are visible.
        int visibleCount = HatSlotAdjustmentTransforms.visibleSimpleHatCount(container, showCosmetics, adjustments);
        boolean baseHatMatched = false;
        int rendered = 0;
        // Bounded by both the adjustment table size and the real container size, so no slot index
        // goes out of range on either.
        int slotCount = Math.min(HatSlotAdjustmentSet.SLOT_COUNT, container.getSize());
        for (int slotId = 0; slotId < slotCount; slotId++) {
            ItemStack hat = HatSlotAdjustmentTransforms.stackToRender(container, slotId, showCosmetics);
            if (!HatSlotAdjustmentTransforms.isSimpleHat(hat)) continue;

            boolean slotVisible = container.shouldRender(slotId);
            // The first simple hat claims the base role whatever its visibility. Visible slots 0,
            // 1 and 2 give: 0 skipped, 1 and 2 drawn. If slot 0 is hidden, it still becomes the
            // base and the !slotVisible check skips it, so 1 and 2 are drawn.
            if (!baseHatMatched) {
                baseHatMatched = true;
                if (slotVisible) continue;
            }
            if (!slotVisible) continue;
            if (adjustments != null && !HatSlotAdjustmentTransforms.isOpacityVisible(adjustments, slotId)) continue;

            renderVisibleHat(hat, matrices, vertexConsumers, light, entity, slotId, visibleCount);
            rendered++;
            // Caps this layer at two extra hats, even if more slots qualify.
            if (rendered >= 2) break;
        }
    }

    /**
     * All three must hold: this entity is the camera, the view is first person, and the config
     * option is on.
     */
    private static boolean shouldSkipFirstPersonRender(LivingEntity entity) {
        var minecraft = Minecraft.getInstance();
        return entity == minecraft.cameraEntity
                && minecraft.options.getCameraType() == CameraType.FIRST_PERSON
                && SimpleHatsConfigAbstract.forceFirstPersonNoRender();
    }
    private void renderVisibleHat(ItemStack hat, PoseStack matrices, MultiBufferSource vertexConsumers, int light,
                                  LivingEntity entity, int slotId, int visibleCount) {
        // Invisible entities draw nothing. For players, a slot whose opacity adjustment hides it
        // is dropped here too.
        if (entity.isInvisible()) return;
        if (entity instanceof Player player
                && !HatSlotAdjustmentTransforms.isOpacityVisible(HatSlotAdjustmentClientSync.adjustmentsFor(player), slotId)) return;

        // Every transform below is undone by popPose, so one hat's placement never leaks into the
        // next hat or later layers.
        matrices.pushPose();
        matrices.scale(1.01f, 1.01f, 1.01f);
        matrices.translate(0D, -SimpleHatsConfigAbstract.hatYOffset(), 0D);

        boolean isVillagerOrZombieVillager = entity instanceof Villager || entity instanceof ZombieVillager;
        // Babies get a shrunken, shifted head, except villagers and zombie villagers, which are
        // left at normal size.
        if (entity.isBaby() && !isVillagerOrZombieVillager) {
            matrices.translate(0.0F, 0.03125F, 0.0F);
            matrices.scale(0.7F, 0.7F, 0.7F);
            matrices.translate(0.0F, 1.0F, 0.0F);
        }

        ModelPart head = this.getParentModel().getHead();
        // Moves into the parent model's head space so the hat follows head yaw and pitch.
        head.translateAndRotate(matrices);
        translateToHead(matrices, isVillagerOrZombieVillager);
        var appearance = vertexConsumers;
        if (entity instanceof Player player) {
            HatSlotAdjustmentTransforms.apply(matrices, HatSlotAdjustmentClientSync.adjustmentsFor(player),
                    slotId, visibleCount);
            // If fetching the baked model throws a RuntimeException, UV repair stays off and the
            // hat still renders.
            boolean uvRepair = false;
            try {
                var model = Minecraft.getInstance().getItemRenderer().getModel(hat, entity.level(), entity, 0);
                uvRepair = HatStandModelRenderCache.needsUvRepair(model);
            } catch (RuntimeException ignored) {}
            // Replaces the buffer source with one applying this slot's appearance adjustments and
            // the UV repair flag.
            appearance = HatSlotAdjustmentTransforms.appearanceBuffers(vertexConsumers,
                    HatSlotAdjustmentClientSync.adjustmentsFor(player), slotId, false, uvRepair);
        }
        Minecraft.getInstance().getEntityRenderDispatcher().getItemInHandRenderer().renderItem(
                entity,
                hat, ItemDisplayContext.HEAD,
                false, matrices, appearance, light);
        matrices.popPose();
    }
    /**
     * Shifts up a quarter block and turns 180 degrees about Y. It then scales by 0.625 with Y and
     * Z negated to flip into item space. Villagers get an extra 0.1875 shift along the flipped Y
     * axis.
     */
    private static void translateToHead(PoseStack matrices, boolean isVillagerOrZombieVillager) {
        matrices.translate(0.0F, -0.25F, 0.0F);
        matrices.mulPose(Axis.YP.rotationDegrees(180.0F));
        matrices.scale(0.625F, -0.625F, -0.625F);
        if (isVillagerOrZombieVillager) matrices.translate(0.0F, 0.1875F, 0.0F);
    }
}
