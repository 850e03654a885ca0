/*
 * Converts packed ARGB colors to float channels and runs a chain of color adjustments on them.
 * applyTintedAppearance multiplies base by tint, moves to HSV to shift hue and scale saturation,
 * returns to RGB for lightness, then hands off to applyBrightnessContrast, which clamps every
 * channel to 0..1.
 */
package lanviza.client;

/** Pure color mathematics for the Simple Hats hat appearance adjustments. */
public final class HatColorAdjustmentMath {
    private HatColorAdjustmentMath() {}

    public static float redFromArgb(int argb) {
        // Unsigned shift then mask picks bits 16 to 23; for 0xFF336699 that is 0x33, giving 0.2.
        return ((argb >>> 16) & 0xFF) / 255.0F;
    }

    public static float greenFromArgb(int argb) {
        return ((argb >>> 8) & 0xFF) / 255.0F;
    }

    public static float blueFromArgb(int argb) {
        return (argb & 0xFF) / 255.0F;
    }

    /**
     * Multiplies the base color by the tint, then applies hue, saturation,
     * lightness, brightness and contrast.
     */
    public static float[] applyTintedAppearance(
        float baseRed,
        float baseGreen,
        float baseBlue,
        float tintRed,
        float tintGreen,
        float tintBlue,
        float hue,
        float saturation,
        float lightness,
        float brightness,
        float contrast
    ) {
        // Inputs are clamped first, so out-of-range channels cannot push the product outside 0..1.
        float red = clamp(baseRed) * clamp(tintRed);
        float green = clamp(baseGreen) * clamp(tintGreen);
        float blue = clamp(baseBlue) * clamp(tintBlue);
        float max = Math.max(red, Math.max(green, blue));
        float min = Math.min(red, Math.min(green, blue));
        float delta = max - min;

        float displayHue = 0.0F;
        // Grays, where all channels lie within 1e-7 of each other, keep hue 0 and skip the
        // division by delta.
        if (delta > 1.0E-7F) {
            if (max == red) {
                // Negative when blue exceeds green, and Java's % keeps the sign, so the wrap below
                // is needed; for (1, 0, 0.5): -0.5 / 6 = -0.083, plus 1 gives 0.917.
                displayHue = ((green - blue) / delta) % 6.0F;
            } else if (max == green) {
                displayHue = ((blue - red) / delta) + 2.0F;
            } else {
                displayHue = ((red - green) / delta) + 4.0F;
            }
            displayHue /= 6.0F;
            if (displayHue < 0.0F) {
                displayHue += 1.0F;
            }
        }

        float displayValue = max;
        // Value is the largest channel and saturation is the spread over value, with black forced
        // to 0 to avoid dividing by zero.
        float displaySaturation = displayValue <= 1.0E-7F ? 0.0F : delta / displayValue;
        // hue is in degrees, clamped to 0..360 and added as a fraction of a turn, so 360 wraps
        // back to the same hue.
        displayHue = (displayHue + (Math.max(0.0F, Math.min(360.0F, hue)) / 360.0F)) % 1.0F;

        float requestedSaturation = Math.max(0.0F, Math.min(500.0F, saturation));
        // 0..100 scales saturation down, reaching gray at 0; above 100 it blends toward full
        // saturation, so 300 gives strength 0.5 and turns 0.4 into 0.7. Near-gray colors skip the
        // boost so they do not gain color.
        if (requestedSaturation <= 100.0F) {
            displaySaturation *= requestedSaturation / 100.0F;
        } else if (displaySaturation > 0.0001F) {
            float strength = (requestedSaturation - 100.0F) / 400.0F;
            displaySaturation = displaySaturation + (1.0F - displaySaturation) * strength;
        }

        float[] adjusted = hsvToRgb(displayHue, displaySaturation, displayValue);
        float lightnessValue = Math.max(-100.0F, Math.min(100.0F, lightness));
        // Negative lightness darkens toward black and positive blends toward white: -50 halves
        // each channel, +50 moves 0.2 to 0.6.
        if (lightnessValue < 0.0F) {
            float amount = -lightnessValue / 100.0F;
            adjusted[0] *= 1.0F - amount;
            adjusted[1] *= 1.0F - amount;
            adjusted[2] *= 1.0F - amount;
        } else if (lightnessValue > 0.0F) {
            float amount = lightnessValue / 100.0F;
            adjusted[0] += (1.0F - adjusted[0]) * amount;
            adjusted[1] += (1.0F - adjusted[1]) * amount;
            adjusted[2] += (1.0F - adjusted[2]) * amount;
        }

        return applyBrightnessContrast(adjusted[0], adjusted[1], adjusted[2], brightness, contrast);
    }

    public static float[] applyBrightnessContrast(
        float red,
        float green,
        float blue,
        float brightness,
        float contrast
    ) {
        // Maps contrast -100..100 to a factor of 0.25..4 exponentially, with 0 giving 1;
        // brightness becomes an additive offset of -1..1.
        float contrastFactor = (float) Math.pow(4.0, Math.max(-100.0F, Math.min(100.0F, contrast)) / 100.0F);
        float brightnessOffset = Math.max(-100.0F, Math.min(100.0F, brightness)) / 100.0F;
        return new float[] {
            adjustChannel(red, contrastFactor, brightnessOffset),
            adjustChannel(green, contrastFactor, brightnessOffset),
            adjustChannel(blue, contrastFactor, brightnessOffset)
        };
    }

    private static float adjustChannel(float value, float contrastFactor, float brightnessOffset) {
        // Scales around mid-gray 0.5 then offsets: 0.75 with factor 2 and offset 0.1 gives 1.1,
        // clamped to 1.
        float contrasted = ((value - 0.5F) * contrastFactor) + 0.5F + brightnessOffset;
        return clamp(contrasted);
    }

    private static float[] hsvToRgb(float hue, float saturation, float value) {
        // Subtracting the floor wraps any hue into 0..1; if float rounding lands scaled on 6,
        // sector % 6 maps it back to 0.
        float scaled = (hue - (float) Math.floor(hue)) * 6.0F;
        int sector = (int) Math.floor(scaled);
        float fraction = scaled - sector;
        float p = value * (1.0F - saturation);
        float q = value * (1.0F - saturation * fraction);
        float t = value * (1.0F - saturation * (1.0F - fraction));
        return switch (sector % 6) {
            case 0 -> new float[] {value, t, p};
            case 1 -> new float[] {q, value, p};
            case 2 -> new float[] {p, value, t};
            case 3 -> new float[] {p, q, value};
            case 4 -> new float[] {t, p, value};
            default -> new float[] {value, p, q};
        };
    }

    public static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }
}
