// Stand-in for Accessories' AccessoriesContainer, written from this project's callers (stub host).
package io.wispforest.accessories.api;

import io.wispforest.accessories.api.slot.SlotType;
import io.wispforest.accessories.impl.ExpandedSimpleContainer;

import java.util.List;

/** The slots of one slot type on one entity: the worn stacks and the cosmetic stacks. */
public interface AccessoriesContainer {
    SlotType slotType();

    int getSize();

    ExpandedSimpleContainer getAccessories();

    ExpandedSimpleContainer getCosmeticAccessories();

    boolean shouldRender(int index);

    /** Each slot's render toggle, changeable in place. */
    List<Boolean> renderOptions();

    void markChanged();
}
