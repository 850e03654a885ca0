// Stand-in for Simple Hats' HatDisplay, written from this project's callers (stub host).
package fonnymunkey.simplehats.common.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The hat stand. It holds one hat in its own (legacy) item slot, read and written by
 * getItemBySlot/setItemSlot for the head (or a null slot) and saved under "Hat"; DATA_CLIENT_FLAGS
 * is a synced byte the stand itself leaves at 0.
 */
public class HatDisplay extends net.minecraft.world.entity.LivingEntity {
    public static final EntityDataAccessor<Byte> DATA_CLIENT_FLAGS = SynchedEntityData.defineId(HatDisplay.class, EntityDataSerializers.BYTE);
    private static final String HAT_KEY = "Hat";

    private ItemStack hat = ItemStack.EMPTY;

    public HatDisplay(EntityType<? extends HatDisplay> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_CLIENT_FLAGS, (byte) 0);
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == null || slot == EquipmentSlot.HEAD ? hat : ItemStack.EMPTY;
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == null || slot == EquipmentSlot.HEAD)
            hat = stack == null ? ItemStack.EMPTY : stack;
    }

    /** The stand reacts to nothing itself; the click passes on to the held item (e.g. a name tag). */
    @Override
    public InteractionResult interactAt(Player player, Vec3 pos, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (!hat.isEmpty())
            tag.put(HAT_KEY, hat.save(this.registryAccess()));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        hat = tag.contains(HAT_KEY) ? ItemStack.parseOptional(this.registryAccess(), tag.getCompound(HAT_KEY)) : ItemStack.EMPTY;
    }
}
