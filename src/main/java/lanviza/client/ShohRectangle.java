/*
 * Value type for GUI rectangles. Negative sizes are rejected on construction, and intersects
 * treats rectangles that only share an edge as not overlapping.
 */
package lanviza.client;

/** Immutable rectangle in GUI-scale coordinates. */
public record ShohRectangle(int x, int y, int width, int height) {
    public ShohRectangle {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Negative rectangle size");
        }
    }

    public boolean intersects(ShohRectangle other) {
        return x < other.x + other.width && x + width > other.x
                && y < other.y + other.height && y + height > other.y;
    }
}
