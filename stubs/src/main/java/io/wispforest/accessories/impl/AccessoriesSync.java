// Stand-in for Accessories' server-to-client slot sync, written from this project's callers (stub host).
package io.wispforest.accessories.impl;

import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Brings a client copy's accessory slots and render toggles in line with the server copy's (the host calls it each tick). */
public final class AccessoriesSync {
    private AccessoriesSync() {
    }

    public static void copyContents(LivingEntity serverCopy, LivingEntity clientCopy) {
        AccessoriesCapability from = AccessoriesCapability.get(serverCopy);
        AccessoriesCapability to = AccessoriesCapability.get(clientCopy);
        if (from == null || to == null)
            return;
        for (var entry : from.getContainers().entrySet()) {
            AccessoriesContainer target = to.getContainers().get(entry.getKey());
            if (target == null)
                continue;
            copy(entry.getValue().getAccessories(), target.getAccessories());
            copy(entry.getValue().getCosmeticAccessories(), target.getCosmeticAccessories());
            for (int slot = 0; slot < Math.min(target.renderOptions().size(), entry.getValue().renderOptions().size()); slot++)
                target.renderOptions().set(slot, entry.getValue().renderOptions().get(slot));
        }
    }

    private static void copy(ExpandedSimpleContainer from, ExpandedSimpleContainer to) {
        for (int slot = 0; slot < Math.min(from.getContainerSize(), to.getContainerSize()); slot++) {
            if (!ItemStack.matches(from.getItem(slot), to.getItem(slot)))
                to.setItem(slot, from.getItem(slot).copy());
        }
    }
}
