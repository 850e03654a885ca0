package lanviza.client;

/**
 * Clamps a UV coordinate to [0, 1] and, for a collapsed edge, moves it to the center of the
 * nearest edge texel.
 */
final class UvEdgeRepairMath {
    private UvEdgeRepairMath() {}

    static float remap(float coordinate, int textureSize, boolean collapsedAtEdge) {
        float clamped = Math.max(0F, Math.min(1F, coordinate));
        if (!collapsedAtEdge) {
            return clamped;
        }
        // Half a texel in UV units; for example, a 16-texel texture gives 0.03125, and size 0 or
        // below is treated as 1.
        float firstTexel = 0.5F / Math.max(1, textureSize);
        // Coordinates at or below 0.5 snap to the first texel's center, others to the last.
        return clamped <= 0.5F ? firstTexel : 1F - firstTexel;
    }
}
