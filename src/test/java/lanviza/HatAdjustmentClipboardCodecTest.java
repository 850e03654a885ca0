package lanviza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 13: the clipboard text of one slot. */
class HatAdjustmentClipboardCodecTest {

    @Test
    void slotTextRoundTripsIntoSlotZero() {
        HatSlotAdjustmentSet source = new HatSlotAdjustmentSet();
        source.set(2, HatSlotAdjustmentSet.FIELD_HEIGHT, 0.345D);
        source.set(2, HatSlotAdjustmentSet.FIELD_HUE, 120.0D);
        source.set(2, HatSlotAdjustmentSet.FIELD_SCALE, 1.2D);
        source.setParticlesEnabled(2, false);

        HatAdjustmentClipboardCodec.DecodeResult result = HatAdjustmentClipboardCodec.decode(
                HatAdjustmentClipboardCodec.encode(source, 2).replace("\n", "\r\n"));

        assertTrue(result.valid(), result.error());
        assertEquals(0.35D, result.adjustments().get(0, HatSlotAdjustmentSet.FIELD_HEIGHT));
        assertEquals(120.0D, result.adjustments().get(0, HatSlotAdjustmentSet.FIELD_HUE));
        assertEquals(1.2D, result.adjustments().get(0, HatSlotAdjustmentSet.FIELD_SCALE));
        assertFalse(result.adjustments().particlesEnabled(0));
    }

    @Test
    void legacyTextWithoutScaleLoadsScaleOne() {
        String text = HatAdjustmentClipboardCodec.encode(new HatSlotAdjustmentSet(), 0)
                .replace(HatAdjustmentClipboardCodec.HEADER, "Simple Hats on Hats Tweaks v1")
                .replace("scale=1\n", "");
        HatAdjustmentClipboardCodec.DecodeResult result = HatAdjustmentClipboardCodec.decode(text);
        assertTrue(result.valid(), result.error());
        assertEquals(1.0D, result.adjustments().get(0, HatSlotAdjustmentSet.FIELD_SCALE));
    }

    @Test
    void badTextIsRejectedWithItsReason() {
        String good = HatAdjustmentClipboardCodec.encode(new HatSlotAdjustmentSet(), 0);
        assertError(null, "Clipboard text is empty or too large.");
        assertError("x".repeat(5000), "Clipboard text is empty or too large.");
        assertError("Some other text\nheight=1", "Clipboard header/version is not recognized.");
        assertError(good + "height", "Clipboard contains a malformed line.");
        assertError(good + "a=b=c", "Clipboard contains a malformed line.");
        assertError(good + "colour=1", "Clipboard contains an unknown or duplicate field.");
        assertError(good + "hue=5", "Clipboard contains an unknown or duplicate field.");
        assertError(good.replace("hue=0\n", ""), "Clipboard is missing one or more required fields.");
        assertError(good.replace("particlesEnabled=true", "particlesEnabled=yes"), "particlesEnabled must be true or false.");
        assertError(good.replace("height=0", "height=1e0"), "Invalid numeric value for height.");
        assertError(good.replace("height=0", "height=1."), "Invalid numeric value for height.");
        assertError(good.replace("height=0", "height=2.5"), "Value for height is outside its allowed range.");
        assertError(good.replace("height=0", "height=1.234"), "Value for height is outside its allowed range.");
        assertError(good.replace("hue=0", "hue=1.5"), "Value for hue is outside its allowed range.");
    }

    private static void assertError(String text, String message) {
        HatAdjustmentClipboardCodec.DecodeResult result = HatAdjustmentClipboardCodec.decode(text);
        assertFalse(result.valid());
        assertEquals(message, result.error());
    }
}
