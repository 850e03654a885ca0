// Stand-in for Accessories' AccessoriesMenuVariant, written from this project's callers (stub host).
package io.wispforest.accessories.menu;

public enum AccessoriesMenuVariant {
    ORIGINAL
}
