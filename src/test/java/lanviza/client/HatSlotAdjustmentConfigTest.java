/*
 * Checks how the adjustment config loader handles a missing file, bad or null values and
 * unreadable JSON, by writing the file on disk and then calling load. Both tests use the same
 * relative file that other tests in the run also read and write.
 */
package lanviza.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** The adjustment config file when missing or bad (HatSlotAdjustmentScreenTest saves and reloads it). */
class HatSlotAdjustmentConfigTest {
    private static final Path FILE = Path.of("config", "simplehats_on_hats_adjustments.json");

    @Test
    void aMissingFileIsWrittenWithDefaults() throws Exception {
        Files.deleteIfExists(FILE);
        HatSlotAdjustmentConfig.load();
        assertTrue(Files.isRegularFile(FILE));
        // slot(0) is the slot stored as hatSlot1, and its default opacity is 100.
        assertEquals(100.0D, HatSlotAdjustmentConfig.slot(0).opacity);
    }

    @Test
    void badOrMissingValuesInTheFileAreRepaired() throws Exception {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, """
                {"hatSlot1": {"opacity": 500, "scale": 0.1, "particlesEnabled": null},
                 "hatSlot2": null, "previewMode": "SIDEWAYS", "previewZoomFactor": 99}
                """);
        HatSlotAdjustmentConfig.load();

        // An opacity of 500 comes back as 100, a scale of 0.1 as 0.5, and a null particle flag as
        // true.
        assertEquals(100.0D, HatSlotAdjustmentConfig.slot(0).opacity);
        assertEquals(0.5D, HatSlotAdjustmentConfig.slot(0).scale);
        assertTrue(HatSlotAdjustmentConfig.slot(0).particlesEnabled);
        // hatSlot2 set to null leaves slot(1) at defaults, with the same opacity as the untouched
        // slot(2).
        assertEquals(1.0D, HatSlotAdjustmentConfig.slot(1).scale);
        assertEquals(HatSlotAdjustmentConfig.slot(2).opacity, HatSlotAdjustmentConfig.slot(1).opacity);
        // An unknown preview mode falls back to the default, and a zoom of 99 is cut down to the
        // maximum.
        assertEquals(HatSlotAdjustmentConfig.PREVIEW_MODE_DEFAULT, HatSlotAdjustmentConfig.previewMode());
        assertEquals(HatSlotAdjustmentConfig.PREVIEW_ZOOM_MAX, HatSlotAdjustmentConfig.previewZoomFactor());

        Files.writeString(FILE, "{ not json");
        // JSON that cannot be parsed falls back to defaults, so slot(0)'s scale goes from the
        // previous load's 0.5 back to 1.0.
        HatSlotAdjustmentConfig.load();
        assertEquals(1.0D, HatSlotAdjustmentConfig.slot(0).scale);
    }
}
