/*
 * Feeds decode text that breaks one rule at a time and checks that the result is invalid and that
 * its error message names that rule. Every case except the first two starts from the encoded
 * default slot, so only the one edit under test differs from valid text.
 */
package lanviza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Each reason the clipboard text of one slot is refused. */
class HatAdjustmentClipboardCodecTest {

    @Test
    void badTextIsRejectedWithItsReason() {
        // The default set of slot 0 encodes to valid text that contains the lines hue=0, height=0
        // and particlesEnabled=true and ends with a line break, so every appended string becomes a
        // line of its own.
        String good = HatAdjustmentClipboardCodec.encode(new HatSlotAdjustmentSet(), 0);
        assertError(null, "Clipboard text is empty or too large.");
        // A 5000-character string gets the same error as null, so length is checked before the
        // header.
        assertError("x".repeat(5000), "Clipboard text is empty or too large.");
        assertError("Some other text\nheight=1", "Clipboard header/version is not recognized.");
        assertError(good + "height", "Clipboard contains a malformed line.");
        assertError(good + "a=b=c", "Clipboard contains a malformed line.");
        assertError(good + "colour=1", "Clipboard contains an unknown or duplicate field.");
        // The hue line is already in the good text, so a second one counts as a duplicate rather
        // than as unknown.
        assertError(good + "hue=5", "Clipboard contains an unknown or duplicate field.");
        assertError(good.replace("hue=0\n", ""), "Clipboard is missing one or more required fields.");
        assertError(good.replace("particlesEnabled=true", "particlesEnabled=yes"), "particlesEnabled must be true or false.");
        assertError(good.replace("height=0", "height=1e0"), "Invalid numeric value for height.");
        assertError(good.replace("height=0", "height=1."), "Invalid numeric value for height.");
        assertError(good.replace("height=0", "height=2.5"), "Value for height is outside its allowed range.");
        // A value with too many decimal places gets the range error, not the numeric-format error.
        assertError(good.replace("height=0", "height=1.234"), "Value for height is outside its allowed range.");
        assertError(good.replace("hue=0", "hue=1.5"), "Value for hue is outside its allowed range.");
    }

    /**
     * Only the validity flag and the exact message text are checked.
     */
    private static void assertError(String text, String message) {
        HatAdjustmentClipboardCodec.DecodeResult result = HatAdjustmentClipboardCodec.decode(text);
        assertFalse(result.valid());
        assertEquals(message, result.error());
    }
}
