/*
 * Holds the client's per-slot hat adjustments for three slots, plus preview settings, in one
 * static instance saved as pretty-printed JSON under config/simplehats_on_hats_adjustments.json.
 * load replaces that instance from disk. Every method that changes it edits the instance and then
 * calls save, which first repairs and clamps it, so only bounded values are written. Values move
 * out as HatSlotAdjustmentSet objects through snapshot, and come back in through the apply
 * methods, which copy a set's slot values into a slot transform. Getters re-check their field
 * before returning, so callers get a valid value even if load never ran.
 */
package lanviza.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import lanviza.HatSlotAdjustmentSet;

public final class HatSlotAdjustmentConfig {
    /**
     * Must match the three hatSlot fields, since slot() maps index 0 and 1 to the first two and
     * any other index to hatSlot3.
     */
    public static final int SLOT_COUNT = 3;
    public static final double ROTATION_Y_MIN = -180.0D;
    public static final double ROTATION_Y_MAX = 180.0D;
    public static final double ROTATION_X_MIN = -180.0D;
    public static final double ROTATION_X_MAX = 180.0D;
    public static final double ROTATION_Z_MIN = -180.0D;
    public static final double ROTATION_Z_MAX = 180.0D;
    public static final double OFFSET_MIN = -2.0D;
    public static final double OFFSET_MAX = 2.0D;
    public static final double OPACITY_MIN = 0.0D;
    public static final double OPACITY_MAX = 100.0D;
    public static final double HUE_MIN = 0.0D;
    public static final double HUE_MAX = 360.0D;
    public static final double SATURATION_MIN = 0.0D;
    public static final double SATURATION_MAX = 500.0D;
    public static final double LIGHTNESS_MIN = -100.0D;
    public static final double LIGHTNESS_MAX = 100.0D;
    public static final double BRIGHTNESS_MIN = -100.0D;
    public static final double BRIGHTNESS_MAX = 100.0D;
    public static final double CONTRAST_MIN = -100.0D;
    public static final double CONTRAST_MAX = 100.0D;
    public static final double PARTICLE_SPAWN_RATE_MIN = 1.0D;
    public static final double PARTICLE_SPAWN_RATE_MAX = 100.0D;
    public static final double AUTO_ROTATE_PERIOD_MIN = 5.0D;
    public static final double AUTO_ROTATE_PERIOD_MAX = 60.0D;
    public static final double AUTO_ROTATE_PERIOD_DEFAULT = 15.0D;
    /**
     * One of the three preview modes that clampPreviewMode keeps; any other stored string is
     * replaced by this one.
     */
    public static final String PREVIEW_MODE_DEFAULT = "MANUAL_ROTATE";
    public static final double PREVIEW_ZOOM_MIN = 0.5D;
    public static final double PREVIEW_ZOOM_MAX = 2.5D;
    public static final double PREVIEW_ZOOM_DEFAULT = 1.0D;
    public static final double PREVIEW_ZOOM_STEP = 0.1D;
    /**
     * Together with MANUAL, one of the two zoom modes that clampPreviewZoomMode keeps.
     */
    public static final String PREVIEW_ZOOM_MODE_DEFAULT = "AUTO";

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * All static methods read and replace this single object. load swaps in a new one, so a slot
     * transform fetched before a load no longer belongs to the live configuration.
     */
    private static HatSlotAdjustmentConfig INSTANCE = new HatSlotAdjustmentConfig();

    public HatSlotTransform hatSlot1 = new HatSlotTransform();
    public HatSlotTransform hatSlot2 = new HatSlotTransform();
    public HatSlotTransform hatSlot3 = new HatSlotTransform();
    /**
     * Boxed so that a JSON null survives deserialization; the clamp methods turn null or
     * non-finite values back into the defaults.
     */
    private Double autoRotatePeriodSeconds = AUTO_ROTATE_PERIOD_DEFAULT;
    private String previewMode = PREVIEW_MODE_DEFAULT;
    private Double previewZoomFactor = PREVIEW_ZOOM_DEFAULT;
    private String previewZoomMode = PREVIEW_ZOOM_MODE_DEFAULT;

    /**
     * With no file, it starts from defaults and writes them out. With an unreadable or malformed
     * file, it falls back to defaults in memory only, so the bad file stays until the next save
     * overwrites it.
     */
    public static void load() {
        Path path = configPath();
        if (!Files.isRegularFile(path)) {
            INSTANCE = new HatSlotAdjustmentConfig();
            save();
            return;
        }

        try (Reader reader = Files.newBufferedReader(path)) {
            HatSlotAdjustmentConfig loaded = GSON.fromJson(reader, HatSlotAdjustmentConfig.class);
            // fromJson returns null for an empty file, which also falls back to defaults.
            INSTANCE = loaded == null ? new HatSlotAdjustmentConfig() : loaded;
        } catch (RuntimeException | IOException ignored) {
            INSTANCE = new HatSlotAdjustmentConfig();
        }

        // A parsed file may null out any slot or value, so slots are recreated and all values
        // bounded before anything reads them.
        INSTANCE.ensureSlots();
        INSTANCE.clampAll();
    }

    /**
     * Repairs and clamps before writing, so the file never holds null slots or out-of-range
     * values; createDirectories makes the config folder on the first save.
     */
    public static void save() {
        INSTANCE.ensureSlots();
        INSTANCE.clampAll();

        try {
            Path path = configPath();
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(INSTANCE, writer);
            }
        } catch (IOException ignored) {
            // Write failures are ignored; the in-memory configuration stays in use.
        }
    }

    /**
     * The index goes through clampSlotIndex first, and the switch default means any result other
     * than 0 or 1 yields hatSlot3.
     */
    public static HatSlotTransform slot(int slot) {
        INSTANCE.ensureSlots();
        return switch (clampSlotIndex(slot)) {
            case 0 -> INSTANCE.hatSlot1;
            case 1 -> INSTANCE.hatSlot2;
            default -> INSTANCE.hatSlot3;
        };
    }

    /**
     * Restores every value of the slot, including particlesEnabled, then persists.
     */
    public static void resetSlot(int slot) {
        slot(slot).reset();
        save();
    }

    /**
     * Unlike resetSlot, this keeps each slot's particlesEnabled flag and resets only the numeric
     * values.
     */
    public static void resetAll() {
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            slot(slot).resetTransformValues();
        }
        save();
    }

    /**
     * Reads the source at the same index it writes to; for example, slot 1 copies source slot 1
     * into hatSlot2.
     */
    public static void applySlotFrom(HatSlotAdjustmentSet source, int slot) {
        int clampedSlot = clampSlotIndex(slot);
        applyTransformValues(slot(clampedSlot), source, clampedSlot);
        save();
    }

    /**
     * Lets one slot take another slot's values, with each index clamped on its own; for example,
     * sourceSlot 0 and targetSlot 2 copy the source's first slot into hatSlot3.
     */
    public static void applySlotValuesFrom(HatSlotAdjustmentSet source, int sourceSlot, int targetSlot) {
        applyTransformValues(slot(clampSlotIndex(targetSlot)), source, clampSlotIndex(sourceSlot));
        save();
    }

    /**
     * Copies all three slots, then writes the file once after the loop rather than once per slot.
     */
    public static void applyAllFrom(HatSlotAdjustmentSet source) {
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            applyTransformValues(slot(slot), source, slot);
        }
        save();
    }

    /**
     * Builds a new set from the clamped current values: fourteen numeric fields plus the particle
     * flag for each slot. Changing the returned set does not affect this configuration unless it
     * is passed back through an apply method.
     */
    public static HatSlotAdjustmentSet snapshot() {
        INSTANCE.ensureSlots();
        INSTANCE.clampAll();
        HatSlotAdjustmentSet out = new HatSlotAdjustmentSet();
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            HatSlotTransform transform = slot(slot);
            out.set(slot, HatSlotAdjustmentSet.FIELD_ROTATION_Y, transform.rotationY);
            out.set(slot, HatSlotAdjustmentSet.FIELD_ROTATION_X, transform.rotationX);
            out.set(slot, HatSlotAdjustmentSet.FIELD_ROTATION_Z, transform.rotationZ);
            out.set(slot, HatSlotAdjustmentSet.FIELD_HEIGHT, transform.height);
            out.set(slot, HatSlotAdjustmentSet.FIELD_FORWARD_BACK, transform.translateForwardBack);
            out.set(slot, HatSlotAdjustmentSet.FIELD_LEFT_RIGHT, transform.translateLeftRight);
            out.set(slot, HatSlotAdjustmentSet.FIELD_OPACITY, transform.opacity);
            out.set(slot, HatSlotAdjustmentSet.FIELD_HUE, transform.hue);
            out.set(slot, HatSlotAdjustmentSet.FIELD_SATURATION, transform.saturation);
            out.set(slot, HatSlotAdjustmentSet.FIELD_LIGHTNESS, transform.lightness);
            out.set(slot, HatSlotAdjustmentSet.FIELD_PARTICLE_SPAWN_RATE, transform.particleSpawnRate);
            out.set(slot, HatSlotAdjustmentSet.FIELD_BRIGHTNESS, transform.brightness);
            out.set(slot, HatSlotAdjustmentSet.FIELD_CONTRAST, transform.contrast);
            out.set(slot, HatSlotAdjustmentSet.FIELD_SCALE, transform.scale);
            out.setParticlesEnabled(slot, transform.particlesEnabled());
        }
        return out;
    }

    /**
     * Delegates to HatSlotAdjustmentSet, so this class and that set share one bounding rule.
     */
    public static double clamp(double value, double min, double max) {
        return HatSlotAdjustmentSet.clamp(value, min, max);
    }

    public static int clampSlotIndex(int slot) {
        return HatSlotAdjustmentSet.clampSlotIndex(slot);
    }

    /**
     * Re-checks the stored value on every read, so a null or non-finite value yields the default
     * 15.0.
     */
    public static double autoRotatePeriodSeconds() {
        INSTANCE.clampAutoRotatePeriod();
        return INSTANCE.autoRotatePeriodSeconds;
    }

    /**
     * Stores, bounds and saves in one call; for example, setAutoRotatePeriodSeconds(Double.NaN)
     * stores 15.0 and writes the file.
     */
    public static void setAutoRotatePeriodSeconds(double seconds) {
        INSTANCE.autoRotatePeriodSeconds = seconds;
        INSTANCE.clampAutoRotatePeriod();
        save();
    }

    public static String previewMode() {
        INSTANCE.clampPreviewMode();
        return INSTANCE.previewMode;
    }

    /**
     * Any value other than MOUSE_LOOK, MANUAL_ROTATE or AUTO_ROTATE, including null or a different
     * letter case such as mouse_look, becomes MANUAL_ROTATE before saving.
     */
    public static void setPreviewMode(String mode) {
        INSTANCE.previewMode = mode;
        INSTANCE.clampPreviewMode();
        save();
    }

    public static String previewZoomMode() {
        INSTANCE.clampPreviewZoomMode();
        return INSTANCE.previewZoomMode;
    }

    /**
     * Only MANUAL and AUTO are kept; null or any other string becomes AUTO.
     */
    public static void setPreviewZoomMode(String mode) {
        INSTANCE.previewZoomMode = mode;
        INSTANCE.clampPreviewZoomMode();
        save();
    }

    public static double previewZoomFactor() {
        INSTANCE.clampPreviewZoomFactor();
        return INSTANCE.previewZoomFactor;
    }

    /**
     * Writes the file on every call, so stepping the zoom repeatedly causes one save per step.
     */
    public static void setPreviewZoomFactor(double factor) {
        INSTANCE.previewZoomFactor = factor;
        INSTANCE.clampPreviewZoomFactor();
        save();
    }

    /**
     * Replaces any slot left null by Gson or by outside code with a default transform; clampAll
     * and slot() rely on all three being non-null.
     */
    private void ensureSlots() {
        if (hatSlot1 == null) {
            hatSlot1 = new HatSlotTransform();
        }
        if (hatSlot2 == null) {
            hatSlot2 = new HatSlotTransform();
        }
        if (hatSlot3 == null) {
            hatSlot3 = new HatSlotTransform();
        }
    }

    /**
     * Must run after ensureSlots, since it calls clamp on each slot object directly.
     */
    private void clampAll() {
        hatSlot1.clamp();
        hatSlot2.clamp();
        hatSlot3.clamp();
        clampAutoRotatePeriod();
        clampPreviewMode();
        clampPreviewZoomFactor();
        clampPreviewZoomMode();
    }

    private void clampAutoRotatePeriod() {
        if (autoRotatePeriodSeconds == null || !Double.isFinite(autoRotatePeriodSeconds)) {
            autoRotatePeriodSeconds = AUTO_ROTATE_PERIOD_DEFAULT;
            return;
        }
        autoRotatePeriodSeconds = clamp(autoRotatePeriodSeconds, AUTO_ROTATE_PERIOD_MIN, AUTO_ROTATE_PERIOD_MAX);
    }

    /**
     * Matching uses equals, so it is exact and case-sensitive.
     */
    private void clampPreviewMode() {
        if (previewMode == null
                || (!"MOUSE_LOOK".equals(previewMode)
                && !HatSlotAdjustmentConfig.PREVIEW_MODE_DEFAULT.equals(previewMode)
                && !"AUTO_ROTATE".equals(previewMode))) {
            previewMode = HatSlotAdjustmentConfig.PREVIEW_MODE_DEFAULT;
        }
    }

    private void clampPreviewZoomFactor() {
        if (previewZoomFactor == null || !Double.isFinite(previewZoomFactor)) {
            previewZoomFactor = PREVIEW_ZOOM_DEFAULT;
            return;
        }
        previewZoomFactor = clamp(previewZoomFactor, PREVIEW_ZOOM_MIN, PREVIEW_ZOOM_MAX);
    }

    private void clampPreviewZoomMode() {
        // Calling equals on the constants means a null mode fails both checks and falls back to
        // AUTO.
        if (!"MANUAL".equals(previewZoomMode) && !PREVIEW_ZOOM_MODE_DEFAULT.equals(previewZoomMode)) {
            previewZoomMode = PREVIEW_ZOOM_MODE_DEFAULT;
        }
    }

    /**
     * Overwrites every field of target from the given source slot and then clamps, so out-of-range
     * values in the set never stay in the stored transform; the particle flag is copied as a plain
     * boolean.
     */
    private static void applyTransformValues(HatSlotTransform target, HatSlotAdjustmentSet source, int slot) {
        target.rotationY = source.get(slot, HatSlotAdjustmentSet.FIELD_ROTATION_Y);
        target.rotationX = source.get(slot, HatSlotAdjustmentSet.FIELD_ROTATION_X);
        target.rotationZ = source.get(slot, HatSlotAdjustmentSet.FIELD_ROTATION_Z);
        target.height = source.get(slot, HatSlotAdjustmentSet.FIELD_HEIGHT);
        target.translateForwardBack = source.get(slot, HatSlotAdjustmentSet.FIELD_FORWARD_BACK);
        target.translateLeftRight = source.get(slot, HatSlotAdjustmentSet.FIELD_LEFT_RIGHT);
        target.opacity = source.get(slot, HatSlotAdjustmentSet.FIELD_OPACITY);
        target.hue = source.get(slot, HatSlotAdjustmentSet.FIELD_HUE);
        target.saturation = source.get(slot, HatSlotAdjustmentSet.FIELD_SATURATION);
        target.lightness = source.get(slot, HatSlotAdjustmentSet.FIELD_LIGHTNESS);
        target.particleSpawnRate = source.get(slot, HatSlotAdjustmentSet.FIELD_PARTICLE_SPAWN_RATE);
        target.brightness = source.get(slot, HatSlotAdjustmentSet.FIELD_BRIGHTNESS);
        target.contrast = source.get(slot, HatSlotAdjustmentSet.FIELD_CONTRAST);
        target.scale = source.get(slot, HatSlotAdjustmentSet.FIELD_SCALE);
        target.setParticlesEnabled(source.particlesEnabled(slot));
        target.clamp();
    }

    private static Path configPath() {
        // A relative path, resolved against the process working directory.
        return Path.of("config").resolve("simplehats_on_hats_adjustments.json");
    }
}
