// Stand-in for Accessories' config, written from this project's callers (stub host).
package io.wispforest.accessories;

/** Accessories' options; the client options are read through the public clientOptions field. */
public final class AccessoriesConfig {
    public final ClientOptions clientOptions = new ClientOptions();

    public static final class ClientOptions {
        private final boolean showCosmeticAccessories = true;

        public boolean showCosmeticAccessories() {
            return showCosmeticAccessories;
        }
    }
}
