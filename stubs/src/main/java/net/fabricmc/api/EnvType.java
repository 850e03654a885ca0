// Stand-in for Fabric Loader's EnvType: the side a class is meant for (stub host).
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
