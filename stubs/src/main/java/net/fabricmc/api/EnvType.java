// Stand-in for Fabric Loader's EnvType, written from this project's callers (stub host).
package net.fabricmc.api;

public enum EnvType {
    /**
     * Fabric's EnvType also has SERVER; only CLIENT exists here.
     */
    CLIENT
}
