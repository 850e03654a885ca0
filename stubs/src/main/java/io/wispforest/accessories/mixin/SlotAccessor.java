// Stand-in for Accessories' SlotAccessor, written from this project's callers (stub host).
package io.wispforest.accessories.mixin;

/** Moves a menu slot; the stand-in's own slots implement it. */
public interface SlotAccessor {
    void accessories$setY(int y);
}
