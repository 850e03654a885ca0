/*
 * Dependency-free sizing arithmetic for the hat adjustment screen, with no state. It converts
 * between native and virtual coordinates so small GUI scales behave as scale 3. It picks the most
 * spacious of three densities whose summed section heights fit the viewport. It divides widths
 * among the two columns, visual controls and mimic buttons. Most helpers clamp their inputs so
 * widths stay at least 1 even in tiny windows.
 */
package lanviza.client;

/** Dependency-free layout arithmetic used by the hat adjustment screen. */
final class HatAdjustmentLayoutMetrics {
    private HatAdjustmentLayoutMetrics() {
    }

    /**
     * Only configured GUI scales 1 and 2 are enlarged, by enough that actualScale times the factor
     * reaches 3. For example, actual 2 gives 1.5, while actual 4 gives max(1, 0.75) = 1.
     * Non-finite or non-positive scales give 1.
     */
    static double virtualScaleFactor(int configuredScale, double actualScale) {
        if (configuredScale != 1 && configuredScale != 2) return 1.0D;
        if (!Double.isFinite(actualScale) || actualScale <= 0.0D) return 1.0D;
        return Math.max(1.0D, 3.0D / actualScale);
    }

    /**
     * Rounds up so the virtual area covers the whole native one. For example, 1000 at scale 1.5
     * gives ceil(666.67) = 667. A native size of zero is treated as 1.
     */
    static int virtualDimension(int nativeDimension, double scale) {
        return Math.max(1, (int) Math.ceil(Math.max(1, nativeDimension) / safeScale(scale)));
    }

    static double virtualCoordinate(double nativeCoordinate, double scale) {
        return nativeCoordinate / safeScale(scale);
    }

    /**
     * The start is floored and the end ceiled so the scissor box covers partial pixels. For
     * example, 101 at scale 1.5 gives start 151 and end 152.
     */
    static int scissorStart(int virtualCoordinate, double scale) {
        return (int) Math.floor(virtualCoordinate * safeScale(scale));
    }

    static int scissorEnd(int virtualCoordinate, double scale) {
        return (int) Math.ceil(virtualCoordinate * safeScale(scale));
    }

    /**
     * NaN, infinite or sub-1 scales become at least 1, so no division by zero or shrinking can
     * occur.
     */
    private static double safeScale(double scale) {
        return Double.isFinite(scale) ? Math.max(1.0D, scale) : 1.0D;
    }

    /**
     * Tries density 2 (most spacious) down to 0 and returns the first that fits. It falls back to
     * 0 even when nothing fits.
     */
    static int chooseDensity(int contentWidth, int viewportHeight, boolean columns, boolean playerNavigation, boolean autoRotateVisual) {
        for (int density = 2; density >= 0; density--) {
            if (fits(density, contentWidth, viewportHeight, columns, playerNavigation, autoRotateVisual)) return density;
        }
        return 0;
    }

    /**
     * Sums label, field and gap heights for every section and compares the total with the
     * viewport. For density 2, side-by-side columns, no navigation and no auto-rotate: left =
     * 103+6+103+6+130 = 348, right = 73*3+73+15 = 307, top = 2+27+8 = 37. That gives 37+348+6+27+4
     * = 422 needed.
     */
    static boolean fits(int density, int contentWidth, int viewportHeight, boolean columns, boolean playerNavigation, boolean autoRotateVisual) {
        int labelHeight = density >= 2 ? 20 : density == 1 ? 14 : 9;
        int fieldHeight = density >= 2 ? 22 : density == 1 ? 16 : 12;
        int fieldGap = density >= 2 ? 5 : density == 1 ? 3 : 1;
        int sectionGap = density >= 2 ? 6 : density == 1 ? 3 : 1;
        int contentTopInset = density >= 2 ? 2 : 1;
        int navGap = density >= 2 ? 5 : 2;
        int navHeight = density >= 2 ? 22 : 17;
        int slotViewHeight = density >= 2 ? 27 : density == 1 ? 21 : 15;
        int topGap = density >= 2 ? 8 : 4;
        int boxBottomPadding = density >= 2 ? 4 : density == 1 ? 2 : 1;
        int columnGap = density >= 2 ? 5 : density == 1 ? 3 : 2;
        int transformHeight = labelHeight + (fieldHeight + fieldGap) * 3 + 2;
        int visualHeight = labelHeight + (fieldHeight + fieldGap) * 4 + 2;
        int leftHeight = transformHeight + sectionGap + transformHeight + sectionGap + visualHeight;
        int categoryHeight = labelHeight + fieldHeight * 2 + fieldGap + boxBottomPadding;
        // Auto-rotate adds a third row to the mimic box.
        int renderedRows = autoRotateVisual ? 3 : 2;
        int mimicHeight = labelHeight + fieldHeight * renderedRows + fieldGap * (renderedRows - 1) + boxBottomPadding;
        int rightHeight = categoryHeight * 3 + mimicHeight + columnGap * 3;
        // Side-by-side columns take the taller column; stacked columns add both heights plus a
        // section gap.
        int controlsHeight = columns ? Math.max(leftHeight, rightHeight) : leftHeight + sectionGap + rightHeight;
        int controlsTop = contentTopInset + (playerNavigation ? navHeight + navGap : 0) + slotViewHeight + topGap;
        int doneY = fieldHeight + 5;
        return controlsTop + controlsHeight + sectionGap + doneY + 4 <= viewportHeight;
    }

    /**
     * Matches the four field rows counted in visualHeight.
     */
    static int visualRowCount() {
        return 4;
    }

    /**
     * Two cells per row, separated by a gap of at least 2. For example, width 101 and gap 5 give
     * 48.
     */
    static int visualCellWidth(int width, int gap) {
        return Math.max(1, (width - Math.max(2, gap)) / 2);
    }

    /**
     * One fifth of the screen, clamped to 90..220; for example, 1920 gives 384, clamped to 220.
     */
    static int autoPreviewWidth(int screenWidth) {
        return Math.max(90, Math.min(220, screenWidth / 5));
    }

    static int leftColumnWidth(int contentWidth, int columnGap, boolean autoGuiScale) {
        return leftColumnWidth(contentWidth, columnGap, autoGuiScale, false);
    }

    /** Splits evenly unless auto GUI scale or compact density is active, then favours the left column. */
    static int leftColumnWidth(int contentWidth, int columnGap, boolean autoGuiScale, boolean compactDensity) {
        // With a 405 content width, gap 5 and auto scale: available 400, minimum right min(86,
        // 100) = 86, preferred (72*400+50)/100 = 288. The result is min(314, 288) = 288.
        int available = Math.max(1, contentWidth - Math.max(0, columnGap));
        if (!autoGuiScale && !compactDensity) return Math.max(1, available / 2);
        int minimumRight = autoGuiScale ? Math.min(86, Math.max(1, available / 4))
                : Math.min(64, Math.max(1, available / 4));
        int preferredLeft = ((autoGuiScale ? 72 : 68) * available + 50) / 100;
        return Math.max(1, Math.min(available - minimumRight, preferredLeft));
    }

    /**
     * The input is capped so the slider keeps at least 1 pixel. For example, cell 100, desired
     * input 40, not compact: reset 18, maximum input 77, input 40, slider 100-18-4-40 = 38, total
     * 100.
     */
    static VisualControlWidths visualControlWidths(int cellWidth, int desiredInputWidth, boolean compact) {
        int width = Math.max(1, cellWidth);
        int gap = 2;
        int resetWidth = compact ? Math.min(12, width) : Math.min(18, Math.max(14, width / 5));
        int maximumInput = Math.max(0, width - resetWidth - gap * 2 - 1);
        int inputWidth = Math.min(Math.max(0, desiredInputWidth), maximumInput);
        int sliderWidth = Math.max(1, width - resetWidth - gap * 2 - inputWidth);
        return new VisualControlWidths(sliderWidth, inputWidth, resetWidth, gap);
    }

    /**
     * Three equal buttons share the width minus two gaps. For example, 100 with gap 4 gives 30
     * each. Rounding can leave mimicButtonsWidth (98) below the available width.
     */
    static int mimicButtonWidth(int availableWidth, int gap) {
        int safeAvailable = Math.max(1, availableWidth);
        int safeGap = Math.max(0, gap);
        return Math.max(1, (safeAvailable - safeGap * 2) / 3);
    }

    static int mimicButtonsWidth(int availableWidth, int gap) {
        return mimicButtonWidth(availableWidth, gap) * 3 + Math.max(0, gap) * 2;
    }

    /**
     * The panel takes at least half, or up to 60, but leaves min(32, half) for the visual area.
     * For example, 100 with gap 4 gives available 96, desired 60, result min(60, 64) = 60.
     */
    static int mimicPanelWidth(int availableWidth, int gap) {
        int available = Math.max(1, availableWidth - Math.max(0, gap));
        if (available == 1) return 1;
        int half = available / 2;
        int desired = Math.max(half, Math.min(60, available - 1));
        int minimumVisual = Math.min(32, Math.max(1, available / 2));
        return Math.min(desired, Math.max(1, available - minimumVisual));
    }

    /**
     * When room remains for an icon of at least min(8, iconSize), icon and label are centred as a
     * pair. Otherwise the icon is centred alone and the label pinned right. For example, button
     * 60x20 with a 30-wide label: icon 16 at x 5, y 2, and label at x 24.
     */
    static MimicContent mimicContent(int buttonWidth, int buttonHeight, int labelWidth, int labelHeight) {
        int width = Math.max(1, buttonWidth);
        int height = Math.max(1, buttonHeight);
        int label = Math.max(0, labelWidth);
        int inset = width >= 24 ? 2 : 1;
        int gap = width >= 24 ? 3 : 1;
        int iconSize = Math.min(16, Math.max(1, height - 4));
        int available = width - label - gap - inset * 2;
        int minimumIcon = Math.min(8, iconSize);
        int iconX;
        int labelX;
        if (available >= minimumIcon) {
            iconSize = Math.min(iconSize, available);
            iconX = Math.max(inset, (width - iconSize - gap - label) / 2);
            labelX = Math.min(Math.max(inset, width - label - inset), iconX + iconSize + gap);
        } else {
            iconSize = Math.min(iconSize, Math.max(1, width - inset * 2));
            iconX = Math.max(inset, (width - iconSize) / 2);
            labelX = Math.max(inset, width - label - inset);
        }
        return new MimicContent(iconSize, iconX, Math.max(0, (height - iconSize) / 2),
                labelX, Math.max(0, (height - labelHeight) / 2));
    }

    /**
     * Offsets are relative to the button's top-left corner.
     */
    record MimicContent(int iconSize, int iconX, int iconY, int textX, int textY) {
    }

    /**
     * totalWidth counts a gap on each side of the input.
     */
    record VisualControlWidths(int sliderWidth, int inputWidth, int resetWidth, int gap) {
        int totalWidth() {
            return sliderWidth + inputWidth + resetWidth + gap * 2;
        }
    }
}
