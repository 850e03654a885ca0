// Stand-in for Accessories' container implementation, written from this project's callers (stub host).
package io.wispforest.accessories.impl;

import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.api.slot.SlotType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AccessoriesContainerImpl implements AccessoriesContainer {
    private final SlotType slotType;
    private final ExpandedSimpleContainer accessories;
    private final ExpandedSimpleContainer cosmetics;
    private final List<Boolean> renderOptions;

    AccessoriesContainerImpl(SlotType slotType) {
        this.slotType = slotType;
        this.accessories = new ExpandedSimpleContainer(slotType.amount());
        this.cosmetics = new ExpandedSimpleContainer(slotType.amount());
        this.renderOptions = new ArrayList<>(Collections.nCopies(slotType.amount(), true));
    }

    @Override
    public SlotType slotType() {
        return slotType;
    }

    @Override
    public int getSize() {
        return accessories.getContainerSize();
    }

    @Override
    public ExpandedSimpleContainer getAccessories() {
        return accessories;
    }

    @Override
    public ExpandedSimpleContainer getCosmeticAccessories() {
        return cosmetics;
    }

    @Override
    public boolean shouldRender(int index) {
        return index >= 0 && index < renderOptions.size() && renderOptions.get(index);
    }

    @Override
    public List<Boolean> renderOptions() {
        return renderOptions;
    }

    @Override
    public void markChanged() {
        accessories.setChanged();
    }
}
