// Stand-in for Accessories' AccessoriesCapability, written from this project's callers (stub host).
package io.wispforest.accessories.api;

import java.util.Map;

import io.wispforest.accessories.impl.AccessoriesCapabilityImpl;

import net.minecraft.world.entity.LivingEntity;

/** The accessory containers of one entity, keyed by slot name. */
public interface AccessoriesCapability {
    /** Null when the entity's type is bound to no slot by the data files. */
    static AccessoriesCapability get(LivingEntity entity) {
        return AccessoriesCapabilityImpl.of(entity);
    }

    Map<String, AccessoriesContainer> getContainers();
}
