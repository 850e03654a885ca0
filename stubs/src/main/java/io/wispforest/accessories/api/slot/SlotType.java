// Stand-in for Accessories' SlotType, written from this project's callers (stub host).
package io.wispforest.accessories.api.slot;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** A kind of accessory slot as the data files define it: its name, how many, which rules admit a stack. */
public interface SlotType {
    String name();

    int amount();

    Set<ResourceLocation> validators();
}
