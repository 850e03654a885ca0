// Stand-in for Minecraft's Player, written from this project's callers (stub host).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends net.minecraft.world.entity.LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = this.inventoryMenu;
    protected GameType gameMode = GameType.SURVIVAL;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.setUUID(gameProfile.getId());
    }

    public GameProfile getGameProfile() {
        return this.gameProfile;
    }

    public Component getName() {
        return Component.literal(this.gameProfile.getName());
    }

    public Component getDisplayName() {
        return this.getName();
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public boolean isSpectator() {
        return this.gameMode == GameType.SPECTATOR;
    }

    public boolean isCreative() {
        return this.gameMode == GameType.CREATIVE;
    }

    public boolean hasInfiniteMaterials() {
        return this.isCreative();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> this.inventory.getSelected();
            case OFFHAND -> this.inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> this.inventory.armor.get(slot.ordinal() - EquipmentSlot.FEET.ordinal());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> this.inventory.items.set(this.inventory.selected, stack);
            case OFFHAND -> this.inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> this.inventory.armor.set(slot.ordinal() - EquipmentSlot.FEET.ordinal(), stack);
        }
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        this.setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** A message for this player: on the action bar when actionBar is set, else in chat. */
    public void displayClientMessage(Component message, boolean actionBar) {
    }

    /** Throws the stack into the world at the player's eyes; null for an empty stack. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty())
            return null;
        // Spawns at 1.32 above the feet with no throw motion, no pickup delay and no thrower,
        // whatever includeThrowerName says, unlike Minecraft, which drops from the eye height
        // minus 0.3, throws along the look direction, delays pickup and records the thrower when
        // asked.
        ItemEntity item = new ItemEntity(this.level(), this.getX(), this.getY() + 1.32D, this.getZ(), stack);
        this.level().addFreshEntity(item);
        return item;
    }

    /** Closes the open menu and goes back to the inventory menu. */
    public void closeContainer() {
        this.containerMenu.removed(this);
        this.containerMenu = this.inventoryMenu;
    }
}
