// Stand-in for Mojang authlib's PropertyMap (signed profile properties such as textures),
// written from this project's callers (stub host). With no profile service there are never any
// properties, so it only knows that it is empty.
package com.mojang.authlib.properties;

public class PropertyMap {
    /**
     * Always true, unlike authlib's map, which can hold properties.
     */
    public boolean isEmpty() {
        return true;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PropertyMap;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
