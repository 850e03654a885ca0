/*
 * Stores the hat-stand add-on's state for a Simple Hats display stand: hats held in the stand's
 * "simplehat" Accessories container, a body-hidden flag, a hat height step and a skin username.
 * The hidden flag and height step are packed into one byte of the stand's synced entity data,
 * while the username goes through the stand's HatStandSkinUsernameAccess view. A hat from the
 * stand's legacy item slot is moved into the container before hands insert, menus open or the body
 * toggles. Whenever no hat is present, the body is forced visible, and save/load turn the packed
 * byte into separate NBT values.
 */
package lanviza;

import fonnymunkey.simplehats.common.entity.HatDisplay;
import fonnymunkey.simplehats.common.item.HatItem;

import io.wispforest.accessories.Accessories;
import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.impl.ExpandedSimpleContainer;
import io.wispforest.accessories.menu.AccessoriesMenuVariant;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Accessories and stable client-side state for a {@link HatDisplay}. */
public final class HatStandSupport {
	public static final String SLOT_NAME = "simplehat";
	public static final String HIDDEN_NBT_KEY = "LanviZaHiddenBody";
	public static final String HEIGHT_NBT_KEY = "LanviZaHiddenHatHeightIndex";
	public static final String SKIN_USERNAME_NBT_KEY = "LanviZaSkinUsername";
	/**
	 * Button ids for the body toggle and for the height steps; the height range 31100..31120 holds
	 * 21 ids, one per step.
	 */
	public static final int TOGGLE_BODY_BUTTON_ID = 31001;
	public static final int HEIGHT_BUTTON_ID_START = 31100;
	public static final int HEIGHT_BUTTON_ID_END = 31120;
	public static final int HEIGHT_STEP_COUNT = 21;

	/**
	 * Bit 0 is the hidden flag, and bits 1-5 hold the height index plus one, so a stored 0 means
	 * no height has been set yet.
	 */
	private static final int HIDDEN_FLAG = 1 << 0;
	private static final int HEIGHT_SHIFT = 1;
	private static final int HEIGHT_MASK = 0x1F << HEIGHT_SHIFT;
	private static final int HEIGHT_CENTER_INDEX = 10;
	private static final double HEIGHT_STEP = 0.05D;
	private static final double HIDDEN_BASE_Y = 1.90D;
	private static final double HIDDEN_ZERO_BASELINE = 0.50D;

	private HatStandSupport() {
	}

	public static boolean isSimpleHat(ItemStack stack) {
		return stack != null && !stack.isEmpty() && stack.getItem() instanceof HatItem;
	}

	/**
	 * Any Throwable from the Accessories lookup gives null, so every caller must handle a missing
	 * container.
	 */
	public static AccessoriesContainer container(HatDisplay stand) {
		try {
			AccessoriesCapability capability = AccessoriesCapability.get(stand);
			return capability == null ? null : capability.getContainers().get(SLOT_NAME);
		} catch (Throwable ignored) {
			return null;
		}
	}

	public static ExpandedSimpleContainer accessories(HatDisplay stand) {
		AccessoriesContainer container = container(stand);
		return container == null ? null : container.getAccessories();
	}

	public static boolean hasAnyHat(HatDisplay stand) {
		ExpandedSimpleContainer accessories = accessories(stand);
		if (accessories != null) {
			for (int slot = 0; slot < accessories.getContainerSize(); slot++) {
				if (isSimpleHat(accessories.getItem(slot)))
					return true;
			}
		}
		// The legacy stand item counts too, so a hat that has not been migrated still lets the
		// body hide.
		return isSimpleHat(stand.getItemBySlot(null));
	}

	/** Migrates an old Simple Hats stand item into the persistent Accessories slot. */
	public static void migrateLegacyHat(HatDisplay stand) {
		ItemStack legacyHat = stand.getItemBySlot(null);
		if (!isSimpleHat(legacyHat))
			return;

		AccessoriesContainer container = container(stand);
		ExpandedSimpleContainer accessories = container == null ? null : container.getAccessories();
		if (accessories == null)
			return;

		// The hat goes into the first empty slot; if all slots are full, it stays in the legacy
		// slot.
		for (int slot = 0; slot < accessories.getContainerSize(); slot++) {
			if (accessories.getItem(slot).isEmpty()) {
				// A copy is stored before the legacy slot is cleared to EMPTY, so the hat is never
				// lost between the two writes.
				accessories.setItem(slot, legacyHat.copy());
				container.markChanged();
				stand.setItemSlot(null, ItemStack.EMPTY);
				return;
			}
		}
	}

	/** Inserts one hat from the given hand into the first empty accessory slot. */
	public static boolean insertFromHand(HatDisplay stand, Player player, InteractionHand hand) {
		ItemStack handStack = player.getItemInHand(hand);
		if (!isSimpleHat(handStack))
			return false;

		// Migrating first lets a legacy hat take its slot before the hand's hat looks for an empty
		// one.
		migrateLegacyHat(stand);
		AccessoriesContainer container = container(stand);
		ExpandedSimpleContainer accessories = container == null ? null : container.getAccessories();
		if (accessories == null)
			return false;

		for (int slot = 0; slot < accessories.getContainerSize(); slot++) {
			if (!accessories.getItem(slot).isEmpty())
				continue;

			// Only one item is placed even from a larger stack; players with infinite materials
			// keep their stack.
			ItemStack one = handStack.copy();
			one.setCount(1);
			accessories.setItem(slot, one);
			container.markChanged();
			if (!player.hasInfiniteMaterials()) {
				handStack.shrink(1);
				if (handStack.isEmpty())
					player.setItemInHand(hand, ItemStack.EMPTY);
			}
			enforceVisibilityFallback(stand);
			return true;
		}
		return false;
	}

	public static void openMenu(Player player, HatDisplay stand) {
		// Migration and the visibility rule run before opening, so the menu shows the migrated hat
		// and a valid hidden state.
		migrateLegacyHat(stand);
		enforceVisibilityFallback(stand);
		Accessories.openAccessoriesMenu(player, AccessoriesMenuVariant.ORIGINAL, stand);
		// Only the server sends the stand's current skin username to the player who opened the
		// menu.
		if (!player.level().isClientSide) {
			try {
				LanviZa.syncSkinUsernameToPlayer(stand, player);
			} catch (UnsupportedOperationException ignored) {
			}
		}
	}

	public static boolean isBodyHidden(HatDisplay stand) {
		return (flags(stand) & HIDDEN_FLAG) != 0;
	}

	public static void setBodyHidden(HatDisplay stand, boolean hidden) {
		int flags = flags(stand);
		setFlags(stand, hidden ? (flags | HIDDEN_FLAG) : (flags & ~HIDDEN_FLAG));
	}

	/**
	 * Decodes bits 1-5 and subtracts one; for example, flags 0x17 give raw 11, which is index 10
	 * (centre) with the body hidden. A raw 0 also means centre.
	 */
	public static int heightOffsetIndex(HatDisplay stand) {
		int rawIndex = (flags(stand) & HEIGHT_MASK) >> HEIGHT_SHIFT;
		return rawIndex == 0 ? HEIGHT_CENTER_INDEX : clampHeightIndex(rawIndex - 1);
	}

	public static double heightOffset(HatDisplay stand) {
		// Index 0..20 maps to -0.50..+0.50 in steps of 0.05; for example, index 13 gives +0.15.
		return (heightOffsetIndex(stand) - HEIGHT_CENTER_INDEX) * HEIGHT_STEP;
	}

	/** Render Y of the hats while the stand's body is hidden. */
	public static double hiddenHatRenderY(HatDisplay stand) {
		// At the centre index this is 1.90 - (0 + 0.50) = 1.40; index 0 gives 1.90 and index 20
		// gives 0.90, so a larger index lowers the hats.
		return HIDDEN_BASE_Y - (heightOffset(stand) + HIDDEN_ZERO_BASELINE);
	}

	public static void setHeightOffsetIndex(HatDisplay stand, int index) {
		// The index is clamped to 0..20 and stored plus one (1..21), which fits the 5-bit field
		// and keeps 0 free to mean unset.
		int stored = clampHeightIndex(index) + 1;
		int flags = flags(stand);
		setFlags(stand, (flags & ~HEIGHT_MASK) | ((stored << HEIGHT_SHIFT) & HEIGHT_MASK));
	}

	/** Returns the stand's valid skin username, or an empty string. */
	public static String skinUsername(HatDisplay stand) {
		return stand instanceof HatStandSkinUsernameAccess access
				? normalizeSkinUsername(access.lanviza$getSkinUsername())
				: "";
	}

	public static void setSkinUsername(HatDisplay stand, String username) {
		String normalized = normalizeSkinUsername(username);
		// The normalized name is compared with the stored raw value, so a name is only written,
		// and only synced from the server to trackers, when it changes.
		if (stand instanceof HatStandSkinUsernameAccess access
				&& !normalized.equals(access.lanviza$getSkinUsername())) {
			access.lanviza$setSkinUsername(normalized);
			if (!stand.level().isClientSide)
				LanviZa.syncSkinUsernameToTracking(stand);
		}
	}

	/**
	 * True when normalizing does not blank the trimmed input: " Steve " passes, "bad name" fails,
	 * and blank or null input passes because both sides are "".
	 */
	public static boolean isValidSkinUsernameInput(String username) {
		String trimmed = username == null ? "" : username.trim();
		return normalizeSkinUsername(username).equals(trimmed);
	}

	public static String normalizeSkinUsername(String username) {
		if (username == null)
			return "";
		String trimmed = username.trim();
		// A name is 1 to 16 characters from A-Z, a-z, 0-9 and underscore; anything else becomes
		// the empty string.
		if (trimmed.isEmpty() || trimmed.length() > 16)
			return "";
		for (int i = 0; i < trimmed.length(); i++) {
			char c = trimmed.charAt(i);
			boolean valid = c == '_'
					|| c >= '0' && c <= '9'
					|| c >= 'A' && c <= 'Z'
					|| c >= 'a' && c <= 'z';
			if (!valid)
				return "";
		}
		return trimmed;
	}

	public static void saveStandState(HatDisplay stand, CompoundTag tag) {
		tag.putBoolean(HIDDEN_NBT_KEY, isBodyHidden(stand));
		// The decoded index 0..20 is saved, not the raw packed byte.
		tag.putInt(HEIGHT_NBT_KEY, heightOffsetIndex(stand));
		tag.putString(SKIN_USERNAME_NBT_KEY, skinUsername(stand));
	}

	public static void loadStandState(HatDisplay stand, CompoundTag tag) {
		setBodyHidden(stand, tag.getBoolean(HIDDEN_NBT_KEY));
		// A missing height key loads as the centre index, and a missing username loads as empty.
		setHeightOffsetIndex(stand, tag.contains(HEIGHT_NBT_KEY) ? tag.getInt(HEIGHT_NBT_KEY) : HEIGHT_CENTER_INDEX);
		setSkinUsername(stand, tag.contains(SKIN_USERNAME_NBT_KEY) ? tag.getString(SKIN_USERNAME_NBT_KEY) : "");
		// This runs last, so a saved hidden flag cannot stay set on a stand that has no hats.
		enforceVisibilityFallback(stand);
	}

	public static void enforceVisibilityFallback(HatDisplay stand) {
		if (!hasAnyHat(stand))
			setBodyHidden(stand, false);
	}

	/**
	 * Returns the new hidden state; with no hats, it forces the body visible and returns false.
	 */
	public static boolean toggleBody(HatDisplay stand) {
		migrateLegacyHat(stand);
		if (!hasAnyHat(stand)) {
			setBodyHidden(stand, false);
			return false;
		}
		boolean hidden = !isBodyHidden(stand);
		setBodyHidden(stand, hidden);
		return hidden;
	}

	/**
	 * Returns up to three hats to render, falling back to the legacy stand item
	 * when no Accessories container is available.
	 */
	public static NonNullList<ItemStack> renderStacks(HatDisplay stand) {
		// Returns exactly three entries; slot i of the container fills position i, and non-hat
		// slots or slots past the third stay EMPTY, so positions are kept.
		NonNullList<ItemStack> stacks = NonNullList.withSize(3, ItemStack.EMPTY);
		ExpandedSimpleContainer accessories = accessories(stand);
		// The legacy item is used only when there is no container; once a container exists, an
		// unmigrated legacy hat is not rendered.
		if (accessories == null) {
			ItemStack legacy = stand.getItemBySlot(null);
			if (isSimpleHat(legacy))
				stacks.set(0, legacy);
			return stacks;
		}

		int count = Math.min(3, accessories.getContainerSize());
		for (int i = 0; i < count; i++) {
			ItemStack stack = accessories.getItem(i);
			if (isSimpleHat(stack))
				stacks.set(i, stack);
		}
		return stacks;
	}

	private static int flags(HatDisplay stand) {
		// Masking with 0xFF reads the synced byte as unsigned 0..255, so the bit operations never
		// see sign extension.
		return stand.getEntityData().get(HatDisplay.DATA_CLIENT_FLAGS) & 0xFF;
	}

	private static void setFlags(HatDisplay stand, int value) {
		byte current = stand.getEntityData().get(HatDisplay.DATA_CLIENT_FLAGS);
		byte next = (byte) value;
		// The entity data is written only when the byte actually changes.
		if (current != next)
			stand.getEntityData().set(HatDisplay.DATA_CLIENT_FLAGS, next);
	}

	private static int clampHeightIndex(int value) {
		return Math.max(0, Math.min(HEIGHT_STEP_COUNT - 1, value));
	}
}
