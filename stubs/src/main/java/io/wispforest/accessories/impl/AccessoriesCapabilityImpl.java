// Stand-in for Accessories' capability implementation, written from this project's callers (stub host).
package io.wispforest.accessories.impl;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.api.slot.SlotType;
import io.wispforest.accessories.data.AccessoriesData;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * The containers of one entity instance (server and client copies each have their own), made on
 * first use from the slot types its entity type is bound to.
 */
public final class AccessoriesCapabilityImpl implements AccessoriesCapability {
    private static final ReferenceQueue<LivingEntity> QUEUE = new ReferenceQueue<>();
    /**
     * Containers live only in this map for as long as the entity object does, and nothing is
     * written to the entity's saved data, unlike Accessories, which saves worn accessories with
     * the entity.
     */
    private static final Map<EntityKey, AccessoriesCapabilityImpl> BY_ENTITY = new HashMap<>();

    private final Map<String, AccessoriesContainer> containers;

    private AccessoriesCapabilityImpl(List<SlotType> slotTypes) {
        Map<String, AccessoriesContainer> map = new LinkedHashMap<>();
        for (SlotType slotType : slotTypes)
            map.put(slotType.name(), new AccessoriesContainerImpl(slotType));
        this.containers = Collections.unmodifiableMap(map);
    }

    public static synchronized AccessoriesCapabilityImpl of(LivingEntity entity) {
        if (entity == null)
            return null;
        for (Object stale; (stale = QUEUE.poll()) != null; )
            BY_ENTITY.remove(stale);
        EntityKey key = new EntityKey(entity, null);
        AccessoriesCapabilityImpl existing = BY_ENTITY.get(key);
        if (existing != null)
            return existing;
        List<SlotType> slotTypes = AccessoriesData.slotsFor(EntityType.getKey(entity.getType()));
        if (slotTypes.isEmpty())
            return null;
        AccessoriesCapabilityImpl created = new AccessoriesCapabilityImpl(slotTypes);
        BY_ENTITY.put(new EntityKey(entity, QUEUE), created);
        return created;
    }

    @Override
    public Map<String, AccessoriesContainer> getContainers() {
        return containers;
    }

    /** Weak key compared by identity, so two copies of one entity never share containers. */
    private static final class EntityKey extends WeakReference<LivingEntity> {
        private final int hash;

        private EntityKey(LivingEntity entity, ReferenceQueue<LivingEntity> queue) {
            super(entity, queue);
            this.hash = System.identityHashCode(entity);
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other)
                return true;
            return other instanceof EntityKey key && key.get() != null && key.get() == get();
        }
    }
}
