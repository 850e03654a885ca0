/*
 * Turns one slot of a HatSlotAdjustmentSet into a header line followed by key=value lines, and
 * parses such text back into a new set whose slot 0 holds the values. decode checks the text in
 * this order: size, header, line shape, known and unique keys, field count, then each value's
 * format, decimal places and range. The first failure is returned as an error DecodeResult rather
 * than thrown. encode rounds each number to the same number of decimal places that decode later
 * accepts for that key.
 */
package lanviza;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HatAdjustmentClipboardCodec {

    public static final String HEADER = "Simple Hats on Hats Tweaks v2";
    private static final String LEGACY_HEADER = "Simple Hats on Hats Tweaks v1";
    /**
     * Longer inputs are refused before any splitting or parsing.
     */
    private static final int MAX_LENGTH = 4096;

    /**
     * decode needs each key exactly once, or any fourteen of them under the legacy header.
     * isKnownKey searches this list, but encode and decode spell the keys out themselves, so a key
     * added here must also be added to both.
     */
    private static final String[] KEYS = {
            "rotationX",
            "rotationY",
            "rotationZ",
            "height",
            "forwardBack",
            "leftRight",
            "opacity",
            "hue",
            "saturation",
            "lightness",
            "brightness",
            "contrast",
            "scale",
            "particlesEnabled",
            "particleRateDisplayPercent"
    };

    private HatAdjustmentClipboardCodec() {
    }

    /**
     * An out-of-range slot is moved to the nearest valid one, so slot 7 encodes slot 2. The
     * particles flag is written as true or false, the exact spelling decode demands.
     */
    public static String encode(HatSlotAdjustmentSet source, int slot) {
        int slotIndex = HatSlotAdjustmentSet.clampSlotIndex(slot);
        StringBuilder builder = new StringBuilder(512).append(HEADER).append('\n');

        append(builder, "rotationX", source.get(slotIndex, HatSlotAdjustmentSet.FIELD_ROTATION_X), 2);
        append(builder, "rotationY", source.get(slotIndex, HatSlotAdjustmentSet.FIELD_ROTATION_Y), 2);
        append(builder, "rotationZ", source.get(slotIndex, HatSlotAdjustmentSet.FIELD_ROTATION_Z), 2);
        append(builder, "height", source.get(slotIndex, HatSlotAdjustmentSet.FIELD_HEIGHT), 2);
        append(builder, "forwardBack", source.get(slotIndex, HatSlotAdjustmentSet.FIELD_FORWARD_BACK), 2);
        append(builder, "leftRight", source.get(slotIndex, HatSlotAdjustmentSet.FIELD_LEFT_RIGHT), 2);
        append(builder, "opacity", source.get(slotIndex, HatSlotAdjustmentSet.FIELD_OPACITY), 0);
        append(builder, "hue", source.get(slotIndex, HatSlotAdjustmentSet.FIELD_HUE), 0);
        append(builder, "saturation", source.get(slotIndex, HatSlotAdjustmentSet.FIELD_SATURATION), 0);
        append(builder, "lightness", source.get(slotIndex, HatSlotAdjustmentSet.FIELD_LIGHTNESS), 0);
        append(builder, "brightness", source.get(slotIndex, HatSlotAdjustmentSet.FIELD_BRIGHTNESS), 0);
        append(builder, "contrast", source.get(slotIndex, HatSlotAdjustmentSet.FIELD_CONTRAST), 0);
        append(builder, "scale", source.get(slotIndex, HatSlotAdjustmentSet.FIELD_SCALE), 2);
        builder.append("particlesEnabled=").append(source.particlesEnabled(slotIndex)).append('\n');
        append(builder, "particleRateDisplayPercent", source.get(slotIndex, HatSlotAdjustmentSet.FIELD_PARTICLE_SPAWN_RATE), 0);
        return builder.toString();
    }

    public static DecodeResult decode(String input) {
        if (input == null || input.length() > MAX_LENGTH) {
            return DecodeResult.error("Clipboard text is empty or too large.");
        }

        // CRLF and lone CR endings become \n. The outer trim drops blank lines around the block,
        // so an empty input leaves one empty line, which fails the header check.
        String normalized = input.replace("\r\n", "\n").replace('\r', '\n').trim();
        String[] lines = normalized.split("\\n", -1);
        boolean legacy = lines.length > 0 && LEGACY_HEADER.equals(lines[0].trim());
        if (lines.length == 0 || (!HEADER.equals(lines[0].trim()) && !legacy)) {
            return DecodeResult.error("Clipboard header/version is not recognized.");
        }

        Map<String, String> values = new LinkedHashMap<>();
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.isEmpty()) {
                continue;
            }
            // The key must be non-empty and the line must hold exactly one '=', so both "a=b=c"
            // and "=5" are rejected.
            int separator = line.indexOf('=');
            if (separator <= 0 || separator != line.lastIndexOf('=')) {
                return DecodeResult.error("Clipboard contains a malformed line.");
            }
            String key = line.substring(0, separator).trim();
            String value = line.substring(separator + 1).trim();
            // putIfAbsent returns the earlier value when a key repeats, so a second hue line is an
            // error and does not overwrite the first.
            if (!isKnownKey(key) || values.putIfAbsent(key, value) != null) {
                return DecodeResult.error("Clipboard contains an unknown or duplicate field.");
            }
        }

        // Only the count is checked here. A legacy text that includes scale but lacks some other
        // key gets past this point, then fails when number finds that key missing.
        int requiredCount = legacy ? KEYS.length - 1 : KEYS.length;
        if (values.size() != requiredCount) {
            return DecodeResult.error("Clipboard is missing one or more required fields.");
        }

        // Only slot 0 of the fresh set is filled; the other slots keep constructor defaults.
        HatSlotAdjustmentSet result = new HatSlotAdjustmentSet();
        try {
            result.set(0, HatSlotAdjustmentSet.FIELD_ROTATION_X, number(values, "rotationX", HatSlotAdjustmentSet.ROTATION_X_MIN, HatSlotAdjustmentSet.ROTATION_X_MAX, 2));
            result.set(0, HatSlotAdjustmentSet.FIELD_ROTATION_Y, number(values, "rotationY", HatSlotAdjustmentSet.ROTATION_Y_MIN, HatSlotAdjustmentSet.ROTATION_Y_MAX, 2));
            result.set(0, HatSlotAdjustmentSet.FIELD_ROTATION_Z, number(values, "rotationZ", HatSlotAdjustmentSet.ROTATION_Z_MIN, HatSlotAdjustmentSet.ROTATION_Z_MAX, 2));
            result.set(0, HatSlotAdjustmentSet.FIELD_HEIGHT, number(values, "height", HatSlotAdjustmentSet.OFFSET_MIN, HatSlotAdjustmentSet.OFFSET_MAX, 2));
            result.set(0, HatSlotAdjustmentSet.FIELD_FORWARD_BACK, number(values, "forwardBack", HatSlotAdjustmentSet.OFFSET_MIN, HatSlotAdjustmentSet.OFFSET_MAX, 2));
            result.set(0, HatSlotAdjustmentSet.FIELD_LEFT_RIGHT, number(values, "leftRight", HatSlotAdjustmentSet.OFFSET_MIN, HatSlotAdjustmentSet.OFFSET_MAX, 2));
            result.set(0, HatSlotAdjustmentSet.FIELD_OPACITY, number(values, "opacity", HatSlotAdjustmentSet.OPACITY_MIN, HatSlotAdjustmentSet.OPACITY_MAX, 0));
            result.set(0, HatSlotAdjustmentSet.FIELD_HUE, number(values, "hue", HatSlotAdjustmentSet.HUE_MIN, HatSlotAdjustmentSet.HUE_MAX, 0));
            result.set(0, HatSlotAdjustmentSet.FIELD_SATURATION, number(values, "saturation", HatSlotAdjustmentSet.SATURATION_MIN, HatSlotAdjustmentSet.SATURATION_MAX, 0));
            result.set(0, HatSlotAdjustmentSet.FIELD_LIGHTNESS, number(values, "lightness", HatSlotAdjustmentSet.LIGHTNESS_MIN, HatSlotAdjustmentSet.LIGHTNESS_MAX, 0));
            result.set(0, HatSlotAdjustmentSet.FIELD_BRIGHTNESS, number(values, "brightness", HatSlotAdjustmentSet.BRIGHTNESS_MIN, HatSlotAdjustmentSet.BRIGHTNESS_MAX, 0));
            result.set(0, HatSlotAdjustmentSet.FIELD_CONTRAST, number(values, "contrast", HatSlotAdjustmentSet.CONTRAST_MIN, HatSlotAdjustmentSet.CONTRAST_MAX, 0));
            // Legacy text carries no scale, so scale becomes 1.0. Current text must give it with
            // at most two decimals, between 0.5 and 1.25.
            result.set(0, HatSlotAdjustmentSet.FIELD_SCALE, legacy ? 1.0D : number(values, "scale", HatSlotAdjustmentSet.SCALE_MIN, HatSlotAdjustmentSet.SCALE_MAX, 2));

            String enabled = values.get("particlesEnabled");
            // Only the exact lowercase words pass. Boolean.parseBoolean alone would accept "TRUE"
            // and read anything else as false.
            if (!"true".equals(enabled) && !"false".equals(enabled)) {
                return DecodeResult.error("particlesEnabled must be true or false.");
            }
            result.setParticlesEnabled(0, Boolean.parseBoolean(enabled));
            result.set(0, HatSlotAdjustmentSet.FIELD_PARTICLE_SPAWN_RATE, number(values, "particleRateDisplayPercent", HatSlotAdjustmentSet.PARTICLE_SPAWN_RATE_MIN, HatSlotAdjustmentSet.PARTICLE_SPAWN_RATE_MAX, 0));
            return DecodeResult.success(result);
        } catch (IllegalArgumentException exception) {
            return DecodeResult.error(exception.getMessage() == null ? "Clipboard contains an invalid value." : exception.getMessage());
        }
    }

    /**
     * Rounds half-up to the given scale, strips trailing zeros and prints without an exponent. So
     * 12.345 at scale 2 gives 12.35, 100.0 at scale 0 gives 100, and 1.10 gives 1.1.
     */
    private static void append(StringBuilder output, String key, double value, int scale) {
        BigDecimal decimal = BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).stripTrailingZeros();
        output.append(key).append('=').append(decimal.toPlainString()).append('\n');
    }

    private static boolean isKnownKey(String key) {
        for (String known : KEYS) {
            if (known.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts only plain decimals with an optional sign, such as -12.5, +3 or .75; the pattern
     * refuses exponents and forms like "1.". The BigDecimal scale is the number of fraction digits
     * as written, so "12.345" fails a two-decimal field, and "100.0" fails a zero-decimal field
     * even though its value is whole. Bounds are compared as BigDecimal before the value is
     * converted to double.
     */
    private static double number(Map<String, String> values, String key, double min, double max, int decimals) {
        String raw = values.get(key);
        if (raw == null || raw.isEmpty() || raw.contains("e") || raw.contains("E") || !raw.matches("[+-]?(?:\\d+(?:\\.\\d+)?|\\.\\d+)")) {
            throw new IllegalArgumentException("Invalid numeric value for " + key + '.');
        }
        BigDecimal decimal;
        try {
            decimal = new BigDecimal(raw);
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException("Invalid numeric value for " + key + '.');
        }
        if (decimal.scale() > decimals
                || decimal.compareTo(BigDecimal.valueOf(min)) < 0
                || decimal.compareTo(BigDecimal.valueOf(max)) > 0) {
            throw new IllegalArgumentException("Value for " + key + " is outside its allowed range.");
        }
        return decimal.doubleValue();
    }

    /**
     * Holds either the decoded set or an error message; valid is true only when adjustments is
     * present.
     */
    public record DecodeResult(HatSlotAdjustmentSet adjustments, String error) {
        public boolean valid() {
            return this.adjustments != null;
        }

        private static DecodeResult success(HatSlotAdjustmentSet adjustments) {
            return new DecodeResult(adjustments, null);
        }

        private static DecodeResult error(String error) {
            return new DecodeResult(null, error);
        }
    }
}
