/*
 * Computes where a fixed-height action area (ACTION_HEIGHT) goes beside a panel. place tries these
 * spots in order: left of the panel at the anchor height, shrinking from the requested width down
 * to actionWidth; the nearest free height in that left column; the right of the panel, then its
 * nearest free height; centered above or below the panel; and finally a squeezed left placement
 * that skips the fit check. fits tests each candidate against the screen margins, the panel and
 * any non-empty obstacles. moved is true only for the right-at-anchor, above and below candidates.
 * calculate is a separate, simpler sizing against the right screen edge.
 */
package lanviza.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Chooses a position for the hat action area next to a panel, avoiding the panel and obstacles. */
public final class ShohActionLayout {
    public static final int NORMAL_WIDTH = 112;
    public static final int COMPACT_WIDTH = 84;
    public static final int PANEL_GAP = 8;
    public static final int SCREEN_MARGIN = 4;
    public static final int ACTION_HEIGHT = 88;

    private ShohActionLayout() {}

    /**
     * Uses the compact width at GUI scale 4 or more, capped so the width plus gap and margin fits
     * the screen, with a floor of 1. For example, scale 4 on a 60-wide screen gives min(84, 48) =
     * 48 and x = max(4, 60-48-8) = 4.
     */
    public static Result calculate(double guiScale, int screenWidth) {
        boolean compact = guiScale >= 4.0;
        int width = compact ? COMPACT_WIDTH : NORMAL_WIDTH;
        int maximum = Math.max(1, screenWidth - PANEL_GAP - SCREEN_MARGIN);
        width = Math.min(width, maximum);
        int x = Math.max(SCREEN_MARGIN, screenWidth - width - PANEL_GAP);
        return new Result(x, 0, width, false);
    }

    public static Result place(double guiScale, int screenWidth, int screenHeight,
            ShohRectangle panel, int anchorY, int actionWidth, List<ShohRectangle> obstacles) {
        // actionWidth can only raise the width above the scale default. maximumWidth is the room
        // between the left margin and the panel: a panel at x 100 leaves 100-8-4 = 88.
        int requestedWidth = Math.max(actionWidth, guiScale >= 4.0 ? COMPACT_WIDTH : NORMAL_WIDTH);
        int maximumWidth = Math.max(0, panel.x() - PANEL_GAP - SCREEN_MARGIN);
        int width = Math.min(requestedWidth, maximumWidth);
        // Clamps the anchor inside the vertical margins. On a screen shorter than ACTION_HEIGHT
        // plus both margins, the upper bound collapses to SCREEN_MARGIN.
        int y = clamp(anchorY, SCREEN_MARGIN, Math.max(SCREEN_MARGIN, screenHeight - SCREEN_MARGIN - ACTION_HEIGHT));
        if (width >= actionWidth) {
            // Widths go from widest to narrowest, each right-aligned PANEL_GAP left of the panel,
            // so the first fit is the widest one that clears the obstacles at height y.
            for (int candidateWidth = width; candidateWidth >= actionWidth; candidateWidth--) {
                Result candidate = new Result(panel.x() - PANEL_GAP - candidateWidth,
                        y, candidateWidth, false);
                if (fits(candidate, screenWidth, screenHeight, panel, obstacles)) {
                    return candidate;
                }
            }
            Result vertical = nearestVertical(panel.x() - PANEL_GAP - actionWidth, actionWidth, y,
                    screenWidth, screenHeight, panel, obstacles);
            if (vertical != null) {
                return vertical;
            }
        }
        int rightX = panel.x() + panel.width() + PANEL_GAP;
        // The right side is tried only when an actionWidth area ends before the right margin. A
        // panel at x 200 with width 100 gives rightX 308, which needs a screenWidth of at least
        // 312 + actionWidth.
        if (rightX + actionWidth <= screenWidth - SCREEN_MARGIN) {
            Result right = new Result(rightX, y, actionWidth, true);
            if (fits(right, screenWidth, screenHeight, panel, obstacles)) {
                return right;
            }
            Result vertical = nearestVertical(rightX, actionWidth, y, screenWidth, screenHeight,
                    panel, obstacles);
            if (vertical != null) {
                return vertical;
            }
        }
        List<Result> deterministicCandidates = new ArrayList<>();
        // Centers the area on the panel horizontally, clamped within the screen margins, for the
        // above and below candidates.
        int horizontalCenter = clamp(panel.x() + (panel.width() - actionWidth) / 2, SCREEN_MARGIN,
                Math.max(SCREEN_MARGIN, screenWidth - SCREEN_MARGIN - actionWidth));
        deterministicCandidates.add(new Result(horizontalCenter,
                panel.y() - PANEL_GAP - ACTION_HEIGHT, actionWidth, true));
        deterministicCandidates.add(new Result(horizontalCenter,
                panel.y() + panel.height() + PANEL_GAP, actionWidth, true));
        // Among the above and below candidates that fit, the one with the smallest Manhattan
        // distance to (panel.x, anchorY) wins.
        return deterministicCandidates.stream()
                .filter(candidate -> fits(candidate, screenWidth, screenHeight, panel, obstacles))
                .min(Comparator.comparingInt(candidate ->
                        distance(candidate, panel.x(), anchorY)))
                .orElseGet(() -> {
                    // When nothing fits, this fallback skips the fit check, so the panel and
                    // obstacles are not tested. Its width can drop to 1, and x is held at the
                    // margin or beyond.
                    int squeezedWidth = Math.max(1, Math.min(width, requestedWidth));
                    int x = Math.max(SCREEN_MARGIN, panel.x() - PANEL_GAP - squeezedWidth);
                    return new Result(x, y, squeezedWidth, false);
                });
    }

    private static Result nearestVertical(int x, int width, int preferredY, int screenWidth,
            int screenHeight, ShohRectangle panel, List<ShohRectangle> obstacles) {
        // Scans every y from the top margin to the lowest spot that keeps ACTION_HEIGHT inside the
        // bottom margin. If the screen is too short, the loop never runs and null is returned. The
        // strict < keeps the upper of two equally distant heights.
        int maximumY = screenHeight - SCREEN_MARGIN - ACTION_HEIGHT;
        Result best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int y = SCREEN_MARGIN; y <= maximumY; y++) {
            Result candidate = new Result(x, y, width, false);
            int candidateDistance = Math.abs(y - preferredY);
            if (candidateDistance < bestDistance
                    && fits(candidate, screenWidth, screenHeight, panel, obstacles)) {
                best = candidate;
                bestDistance = candidateDistance;
            }
        }
        return best;
    }

    private static boolean fits(Result candidate, int screenWidth, int screenHeight,
            ShohRectangle panel, List<ShohRectangle> obstacles) {
        ShohRectangle rectangle = candidate.rectangle();
        // Rectangles that only share an edge pass, because intersects uses strict comparisons.
        if (rectangle.x() < SCREEN_MARGIN || rectangle.y() < SCREEN_MARGIN
                || rectangle.x() + rectangle.width() > screenWidth - SCREEN_MARGIN
                || rectangle.y() + rectangle.height() > screenHeight - SCREEN_MARGIN
                || rectangle.intersects(panel)) {
            return false;
        }
        for (ShohRectangle obstacle : obstacles) {
            // Obstacles with zero width or height are skipped; the ShohRectangle constructor
            // already rejects negative sizes.
            if (obstacle.width() <= 0 || obstacle.height() <= 0) {
                continue;
            }
            if (rectangle.intersects(obstacle)) {
                return false;
            }
        }
        return true;
    }

    private static int distance(Result candidate, int referenceX, int referenceY) {
        return Math.abs(candidate.x() - referenceX) + Math.abs(candidate.y() - referenceY);
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * rectangle() always uses ACTION_HEIGHT, so a Result stores only x, y and width. The label
     * methods return fixed text whatever the position.
     */
    public record Result(int x, int y, int width, boolean moved) {
        public String editLabel() {
            return "Edit Hats";
        }

        public String slotLabel(int slotIndex) {
            return "Wear Hat " + slotIndex;
        }

        public String allLabel() {
            return "Wear All Hats";
        }

        public ShohRectangle rectangle() {
            return new ShohRectangle(x, y, width, ACTION_HEIGHT);
        }
    }
}
