// Stand-in for Accessories' AccessoriesMenuBase, written from this project's callers (stub host).
package io.wispforest.accessories.menu.variants;

import java.util.IdentityHashMap;
import java.util.Map;

import io.wispforest.accessories.impl.ExpandedSimpleContainer;

import net.minecraft.world.Container;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** A menu showing one target entity's slots; changes in the target's accessory containers reach slotsChanged. */
public abstract class AccessoriesMenuBase extends net.minecraft.world.inventory.AbstractContainerMenu {
    private final LivingEntity targetEntity;
    private final Map<ExpandedSimpleContainer, Runnable> watched = new IdentityHashMap<>();

    protected AccessoriesMenuBase(MenuType<? extends AccessoriesMenuBase> menuType, int containerId, Inventory inventory, LivingEntity target) {
        super(menuType, containerId);
        this.targetEntity = target;
    }

    public LivingEntity targetEntity() {
        return targetEntity;
    }

    protected void watch(ExpandedSimpleContainer container) {
        Runnable listener = () -> this.slotsChanged(container);
        watched.put(container, listener);
        container.addListener(listener);
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
    }

    @Override
    public boolean stillValid(Player player) {
        return targetEntity != null && targetEntity.isAlive() && player.distanceToSqr(targetEntity) <= 64.0D;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        watched.forEach(ExpandedSimpleContainer::removeListener);
        watched.clear();
    }
}
