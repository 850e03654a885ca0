/*
 * Draws the skin head on a hat stand. renderOrCancelFallback gathers the skin name, the stored
 * profile and the visibility flags, asks the fallback policy for a choice, and then draws either
 * the default skin or the profile's skull texture. Both are drawn with one skull model, which is
 * baked on first use and kept in a static field. clearCache drops it so the next draw bakes it
 * again.
 */
package lanviza.skinfix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.SkullModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.SkullBlockRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.block.SkullBlock;

import lanviza.HatStandSupport;
import lanviza.client.HatSlotAdjustmentTransforms;
import lanviza.skinfix.SkinProfileStore;

public final class HatStandSkinProfileRenderer {
	
	private static final ResourceLocation DEFAULT_STEVE_TEXTURE = DefaultPlayerSkin.getDefaultTexture();
	
	private static SkullModel headModel;
	
	private HatStandSkinProfileRenderer() {
	}

	public static void clearCache() {
		headModel = null;
	}

	public static boolean renderOrCancelFallback(HatDisplay stand, PoseStack poseStack,
			MultiBufferSource buffers, int light, double yOffset) {
		String username = HatStandSupport.skinUsername(stand);
		// The store lookup is skipped for an empty name, because the policy ignores
		// profileResolved in that case.
		ResolvableProfile profile = username.isEmpty()
				? null
				: SkinProfileStore.skinProfile(stand);
		boolean profileResolved = profile != null && profile.isResolved();
		boolean bodyHidden = HatStandSupport.isBodyHidden(stand);
		// This is only computed when the body is hidden, since that is the only case in which the
		// policy reads it.
		boolean hasVisibleHat = bodyHidden && HatSlotAdjustmentTransforms.hasVisibleHat(stand);
		HatStandSkinFallbackPolicy.RenderChoice choice = HatStandSkinFallbackPolicy.choose(
				username, profileResolved, bodyHidden, hasVisibleHat);
		if (choice == HatStandSkinFallbackPolicy.RenderChoice.DEFAULT_STEVE) {
			renderHead(poseStack, buffers, light, yOffset, RenderType.entityTranslucent(DEFAULT_STEVE_TEXTURE));
			return true;
		}
		if (choice == HatStandSkinFallbackPolicy.RenderChoice.RESOLVED_PROFILE) {
			renderHead(poseStack, buffers, light, yOffset,
					SkullBlockRenderer.getRenderType(SkullBlock.Types.PLAYER, profile));
		}
		// True is returned for every choice, including NONE, where nothing is drawn.
		return true;
	}

	private static void renderHead(PoseStack poseStack, MultiBufferSource buffers, int light, double yOffset,
			RenderType renderType) {
		SkullModel model = model();
		if (model == null) return;
		poseStack.pushPose();
		// Scales the head up by one percent on each axis before drawing.
		poseStack.scale(1.01F, 1.01F, 1.01F);
		// Subtracting -0.25 raises the head by a quarter block: a yOffset of 0.5 becomes 0.75.
		poseStack.translate(0, yOffset - -0.25, 0);
		model.setupAnim(0, 0, 0);
		// A color of -1 packs every ARGB bit, which is opaque white, so the texture colors are
		// left unchanged.
		model.renderToBuffer(poseStack, buffers.getBuffer(renderType), light, OverlayTexture.NO_OVERLAY, -1);
		poseStack.popPose();
	}

	private static SkullModel model() {
		if (headModel != null) return headModel;
		// If baking throws, null is returned and headModel stays null, so renderHead draws nothing
		// and the next call tries again.
		try {
			headModel = new SkullModel(
					Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER_HEAD));
			return headModel;
		}
		catch (Throwable error) {
			return null;
		}
	}
}
