// Stand-in for Minecraft's OverlayTexture, written from this project's callers (stub host).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** Row 10 of the overlay texture: no hurt tint and no white flash. */
    public static final int NO_OVERLAY = pack(0, 10);

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
