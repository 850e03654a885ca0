// Stand-in for NeoForge's FMLEnvironment, written from this project's callers (stub host).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** Set by the launcher before any mod is constructed. */
    public static Dist dist;

    private FMLEnvironment() {
    }
}
