// Stand-in for Minecraft's EntityRenderDispatcher, written from this project's callers (stub host).
// Sends each entity to its renderer: players to the renderer of their skin's model, other
// entities to the renderer registered for their class (or the nearest registered superclass).
// The other mods' client setup does not run in the host, so Simple Hats' renderers are set up
// here: the hat stand's renderer, and its hat layer on both player renderers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import fonnymunkey.simplehats.client.hat.HatLayer;
import fonnymunkey.simplehats.client.hatdisplay.HatDisplayRenderer;
import fonnymunkey.simplehats.common.entity.HatDisplay;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class EntityRenderDispatcher {
    private final ItemInHandRenderer itemInHandRenderer;
    private final EntityRendererProvider.Context context;
    private final Map<Class<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = new EnumMap<>(PlayerSkin.Model.class);

    public EntityRenderDispatcher(ItemRenderer itemRenderer, EntityModelSet modelSet) {
        this.itemInHandRenderer = new ItemInHandRenderer(itemRenderer);
        this.context = new EntityRendererProvider.Context(this, itemInHandRenderer, modelSet);
        for (PlayerSkin.Model model : PlayerSkin.Model.values()) {
            PlayerRenderer renderer = new PlayerRenderer(context, model == PlayerSkin.Model.SLIM);
            renderer.addLayer(new HatLayer<>(renderer));
            playerRenderers.put(model, renderer);
        }
        register(HatDisplay.class, HatDisplayRenderer::new);
    }

    public <T extends Entity> void register(Class<T> entityClass, EntityRendererProvider<T> provider) {
        renderers.put(entityClass, provider.create(context));
    }

    public ItemInHandRenderer getItemInHandRenderer() {
        return itemInHandRenderer;
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        return playerRenderers;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            // The model follows the UUID's default skin, not the player's own skin.
            return (EntityRenderer<? super T>) playerRenderers.get(DefaultPlayerSkin.get(player.getUUID()).model());
        }
        // Keyed by class and superclass; the game keys renderers by entity type.
        for (Class<?> type = entity.getClass(); type != null; type = type.getSuperclass()) {
            EntityRenderer<?> renderer = renderers.get(type);
            if (renderer != null) {
                return (EntityRenderer<? super T>) renderer;
            }
        }
        return null;
    }

    /** Draws the entity at (x, y, z) relative to the pose (the camera); entities with no renderer are skipped. */
    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) {
            return;
        }
        // Unlike the game, no shadow or fire is drawn.
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, rotationYaw, partialTick, poseStack, buffers, packedLight);
        poseStack.popPose();
    }
}
