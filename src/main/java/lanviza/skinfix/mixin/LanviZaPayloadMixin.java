/*
 * Hooks the LanviZa skin-name handling so the server also resolves a skin profile and sends it to
 * players.
 */
package lanviza.skinfix.mixin;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import io.wispforest.accessories.menu.variants.AccessoriesMenuBase;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import lanviza.HatStandSkinNamePayload;
import lanviza.LanviZa;
import lanviza.skinfix.SkinProfileStore;

@Mixin(value = LanviZa.class, remap = false)
public abstract class LanviZaPayloadMixin {
	
	/**
	 * Targets the lambda inside handleSkinNamePayload at HEAD, so this runs before the original
	 * handler body.
	 */
	@Inject(method = "lambda$handleSkinNamePayload$0", at = @At("HEAD"))
	private static void lanviza_skinfix$resolveSkinProfile(IPayloadContext context,
			HatStandSkinNamePayload payload, CallbackInfo ci) {
		Player player = context.player();
		// Every check must pass, or no profile is resolved: the open menu is an accessories menu,
		// its target is the stand with the payload's entity id, the menu is still valid, and the
		// player may interact at the stand's position.
		if (player.containerMenu instanceof AccessoriesMenuBase accessoriesMenu
				&& accessoriesMenu.targetEntity() instanceof HatDisplay stand
				&& stand.getId() == payload.entityId()
				&& accessoriesMenu.stillValid(player)
				&& stand.level().mayInteract(player, stand.blockPosition())) {
			SkinProfileStore.resolveAndSync(stand, payload.username());
		}
	}

	/**
	 * After the skin name is synced to a player, the stored profile is sent to that same player.
	 */
	@Inject(method = "syncSkinUsernameToPlayer", at = @At("TAIL"))
	private static void lanviza_skinfix$syncSkinProfileToPlayer(HatDisplay stand,
			Player player, CallbackInfo ci) {
		SkinProfileStore.syncToPlayer(stand, player);
	}
}
