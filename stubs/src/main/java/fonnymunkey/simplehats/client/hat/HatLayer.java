// Stand-in for Simple Hats' renderer of the hat in a player's "simplehat" accessory slot,
// written from this project's callers (stub host). It takes the first equipped hat (the cosmetic
// stack when cosmetics are shown) and draws it only when that slot renders; then, for a player,
// it spawns the hat's own particles.
package fonnymunkey.simplehats.client.hat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fonnymunkey.simplehats.common.init.SimpleHatsConfigAbstract;
import fonnymunkey.simplehats.common.item.HatItem;
import fonnymunkey.simplehats.util.HatEntry;

import io.wispforest.accessories.Accessories;
import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HeadedModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class HatLayer<T extends LivingEntity, M extends EntityModel<T> & HeadedModel> extends RenderLayer<T, M> {
    public HatLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int light, T entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        Minecraft minecraft = Minecraft.getInstance();
        if (entity == minecraft.cameraEntity && minecraft.options.getCameraType() == CameraType.FIRST_PERSON
                && SimpleHatsConfigAbstract.forceFirstPersonNoRender()) {
            return;
        }
        AccessoriesCapability capability = AccessoriesCapability.get(entity);
        AccessoriesContainer container = capability == null ? null : capability.getContainers().get("simplehat");
        if (container == null) {
            return;
        }
        boolean showCosmetics = Accessories.config().clientOptions.showCosmeticAccessories();
        for (int slot = 0; slot < container.getSize(); slot++) {
            ItemStack stack = container.getAccessories().getItem(slot);
            ItemStack cosmetic = container.getCosmeticAccessories().getItem(slot);
            if (showCosmetics && cosmetic.getItem() instanceof HatItem) {
                stack = cosmetic;
            }
            if (stack.getItem() instanceof HatItem) {
                if (container.shouldRender(slot)) {
                    render(stack, poseStack, buffers, light, entity, limbSwing, limbSwingAmount, partialTick,
                            ageInTicks, netHeadYaw, headPitch);
                }
                return;
            }
        }
    }

    private void render(ItemStack stack, PoseStack poseStack, MultiBufferSource buffers, int light, T entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
            float headPitch) {
        if (!entity.isInvisible()) {
            boolean villager = entity instanceof Villager || entity instanceof ZombieVillager;
            poseStack.pushPose();
            poseStack.scale(1.01F, 1.01F, 1.01F);
            poseStack.translate(0.0D, -SimpleHatsConfigAbstract.hatYOffset(), 0.0D);
            if (entity.isBaby() && !villager) {
                poseStack.translate(0.0F, 0.03125F, 0.0F);
                poseStack.scale(0.7F, 0.7F, 0.7F);
                poseStack.translate(0.0F, 1.0F, 0.0F);
            }
            getParentModel().getHead().translateAndRotate(poseStack);
            poseStack.translate(0.0F, -0.25F, 0.0F);
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
            poseStack.scale(0.625F, -0.625F, -0.625F);
            if (villager) {
                poseStack.translate(0.0F, 0.1875F, 0.0F);
            }
            Minecraft.getInstance().getEntityRenderDispatcher().getItemInHandRenderer()
                    .renderItem(entity, stack, ItemDisplayContext.HEAD, false, poseStack, buffers, light);
            poseStack.popPose();
        }
        if (entity instanceof Player player && !Minecraft.getInstance().isPaused()) {
            spawnParticles(player, ((HatItem) stack.getItem()).getHatEntry().getHatParticleSettings());
        }
    }

    private static void spawnParticles(Player player, HatEntry.HatParticleSettings settings) {
        float frequency = player.isInvisible() ? settings.getParticleFrequency() / 2.0F : settings.getParticleFrequency();
        RandomSource random = player.getRandom();
        if (!settings.getUseParticles() || random.nextFloat() >= frequency) {
            return;
        }
        ParticleOptions particle = settings.getParticleType() == ParticleTypes.ENTITY_EFFECT
                ? ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, random.nextFloat(), random.nextFloat(), random.nextFloat())
                : (SimpleParticleType) settings.getParticleType();
        double y = switch (settings.getParticleMovement()) {
            case TRAILING_HEAD -> player.getY() + player.getBbHeight();
            case TRAILING_FEET -> player.getY();
            case TRAILING_FULL -> player.getRandomY();
        };
        player.level().addParticle(particle, player.getX() + random.nextFloat() - 0.5D, y,
                player.getZ() + random.nextFloat() - 0.5D, 0.0D, 0.0D, 0.0D);
    }
}
