// Stand-in for NeoForge's Dist, written from this project's callers (stub host).
package net.neoforged.api.distmarker;

/** The side the game runs as; the stand-in host always runs the client (with its integrated server). */
public enum Dist {
    CLIENT
}
