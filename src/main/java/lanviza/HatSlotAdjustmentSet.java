/*
 * Holds hat adjustments for three slots: fourteen numeric fields per slot plus a particles flag.
 * Slot and field indexes are pulled into range rather than rejected. set, copyFrom, read and write
 * clamp numbers to each field's range, and non-finite numbers become that field's default. read
 * and write share one fixed buffer layout and must keep the same order.
 */
package lanviza;

import net.minecraft.network.RegistryFriendlyByteBuf;

public final class HatSlotAdjustmentSet {

    public static final int SLOT_COUNT = 3;

    /**
     * These field indexes are array positions and differ from the clipboard key order.
     * HatStandAdjustmentStorage.FIELD_NAMES follows this index order, so renumbering here changes
     * how saved data maps to fields.
     */
    public static final int FIELD_ROTATION_Y = 0;
    public static final int FIELD_ROTATION_X = 1;
    public static final int FIELD_HEIGHT = 2;
    public static final int FIELD_FORWARD_BACK = 3;
    public static final int FIELD_LEFT_RIGHT = 4;
    public static final int FIELD_OPACITY = 5;
    public static final int FIELD_HUE = 6;
    public static final int FIELD_SATURATION = 7;
    public static final int FIELD_ROTATION_Z = 8;
    public static final int FIELD_LIGHTNESS = 9;
    public static final int FIELD_PARTICLE_SPAWN_RATE = 10;
    public static final int FIELD_BRIGHTNESS = 11;
    public static final int FIELD_CONTRAST = 12;
    public static final int FIELD_SCALE = 13;
    public static final int FIELD_COUNT = 14;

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
    public static final double SCALE_MIN = 0.5D;
    public static final double SCALE_MAX = 1.25D;
    public static final double PARTICLE_SPAWN_RATE_MIN = 1.0D;
    public static final double PARTICLE_SPAWN_RATE_MAX = 100.0D;

    private final double[][] values = new double[SLOT_COUNT][FIELD_COUNT];
    private final boolean[] particlesEnabled = new boolean[SLOT_COUNT];

    /**
     * Gives each slot the values defaultValue returns, with particles on.
     */
    public HatSlotAdjustmentSet() {
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            this.particlesEnabled[slot] = true;
            this.values[slot][FIELD_OPACITY] = OPACITY_MAX;
            this.values[slot][FIELD_SATURATION] = 100.0D;
            this.values[slot][FIELD_PARTICLE_SPAWN_RATE] = 100.0D;
            this.values[slot][FIELD_SCALE] = 1.0D;
        }
    }

    /**
     * For each slot, reads FIELD_COUNT doubles in index order and then the flag, matching write.
     * Clamping afterwards brings out-of-range or non-finite numbers from the buffer back into
     * range.
     */
    public static HatSlotAdjustmentSet read(RegistryFriendlyByteBuf buffer) {
        HatSlotAdjustmentSet adjustments = new HatSlotAdjustmentSet();
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            for (int field = 0; field < FIELD_COUNT; field++) {
                adjustments.values[slot][field] = buffer.readDouble();
            }
            adjustments.particlesEnabled[slot] = buffer.readBoolean();
        }
        adjustments.clampAll();
        return adjustments;
    }

    /**
     * Clamps this set in place before writing, so calling write can change the object. Each slot
     * takes 14 doubles followed by one boolean.
     */
    public void write(RegistryFriendlyByteBuf buffer) {
        this.clampAll();
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            for (int field = 0; field < FIELD_COUNT; field++) {
                buffer.writeDouble(this.values[slot][field]);
            }
            buffer.writeBoolean(this.particlesEnabled[slot]);
        }
    }

    /**
     * Each slot's row and flag are copied into a new set, so later changes to either one do not
     * affect the other.
     */
    public HatSlotAdjustmentSet copy() {
        HatSlotAdjustmentSet copy = new HatSlotAdjustmentSet();
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            System.arraycopy(this.values[slot], 0, copy.values[slot], 0, FIELD_COUNT);
            copy.particlesEnabled[slot] = this.particlesEnabled[slot];
        }
        return copy;
    }

    /**
     * Null or the set itself is ignored and leaves this set unchanged.
     */
    public void copyFrom(HatSlotAdjustmentSet other) {
        if (other == null || other == this) {
            return;
        }
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            System.arraycopy(other.values[slot], 0, this.values[slot], 0, FIELD_COUNT);
            this.particlesEnabled[slot] = other.particlesEnabled[slot];
        }
        this.clampAll();
    }

    /**
     * Restores this slot's numbers to their defaults but keeps its particles flag.
     */
    public void resetSlot(int slot) {
        int safeSlot = clampSlotIndex(slot);
        for (int field = 0; field < FIELD_COUNT; field++) {
            this.values[safeSlot][field] = defaultValue(field);
        }
    }

    public void resetAll() {
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            this.resetSlot(slot);
        }
    }

    /**
     * Out-of-range indexes read the nearest valid entry: slot -1 reads slot 0, and field 20 reads
     * FIELD_SCALE.
     */
    public double get(int slot, int field) {
        return this.values[clampSlotIndex(slot)][clampFieldIndex(field)];
    }

    public void set(int slot, int field, double value) {
        this.values[clampSlotIndex(slot)][clampFieldIndex(field)] = clampField(value, field);
    }

    public boolean particlesEnabled(int slot) {
        return this.particlesEnabled[clampSlotIndex(slot)];
    }

    public void setParticlesEnabled(int slot, boolean enabled) {
        this.particlesEnabled[clampSlotIndex(slot)] = enabled;
    }

    public void clampAll() {
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            for (int field = 0; field < FIELD_COUNT; field++) {
                this.values[slot][field] = clampField(this.values[slot][field], field);
            }
        }
    }

    /**
     * NaN and infinities map to 0.0 here. clampField catches them first and returns the field's
     * own default instead, so a NaN opacity becomes 100, not 0.
     */
    public static double clamp(double value, double min, double max) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return 0.0D;
        }
        return Math.max(min, Math.min(max, value));
    }

    public static int clampSlotIndex(int slot) {
        return Math.max(0, Math.min(SLOT_COUNT - 1, slot));
    }

    private static int clampFieldIndex(int field) {
        return Math.max(0, Math.min(FIELD_COUNT - 1, field));
    }

    /**
     * Finite values are limited to the field's range: height 3.1 becomes 2.0, hue -5 becomes 0,
     * scale 2.0 becomes 1.25.
     */
    private static double clampField(double value, int field) {
        int safeField = clampFieldIndex(field);
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return defaultValue(safeField);
        }
        return switch (clampFieldIndex(field)) {
            case FIELD_ROTATION_Y -> clamp(value, ROTATION_Y_MIN, ROTATION_Y_MAX);
            case FIELD_ROTATION_X -> clamp(value, ROTATION_X_MIN, ROTATION_X_MAX);
            case FIELD_ROTATION_Z -> clamp(value, ROTATION_Z_MIN, ROTATION_Z_MAX);
            case FIELD_HEIGHT, FIELD_FORWARD_BACK, FIELD_LEFT_RIGHT -> clamp(value, OFFSET_MIN, OFFSET_MAX);
            case FIELD_OPACITY -> clamp(value, OPACITY_MIN, OPACITY_MAX);
            case FIELD_HUE -> clamp(value, HUE_MIN, HUE_MAX);
            case FIELD_SATURATION -> clamp(value, SATURATION_MIN, SATURATION_MAX);
            case FIELD_LIGHTNESS -> clamp(value, LIGHTNESS_MIN, LIGHTNESS_MAX);
            case FIELD_BRIGHTNESS -> clamp(value, BRIGHTNESS_MIN, BRIGHTNESS_MAX);
            case FIELD_CONTRAST -> clamp(value, CONTRAST_MIN, CONTRAST_MAX);
            case FIELD_PARTICLE_SPAWN_RATE -> clamp(value, PARTICLE_SPAWN_RATE_MIN, PARTICLE_SPAWN_RATE_MAX);
            case FIELD_SCALE -> clamp(value, SCALE_MIN, SCALE_MAX);
            default -> clamp(value, OFFSET_MIN, OFFSET_MAX);
        };
    }

    /**
     * Opacity, saturation and particle spawn rate default to 100, scale to 1, and every other
     * field to 0; the constructor uses the same values.
     */
    public static double defaultValue(int field) {
        int safeField = clampFieldIndex(field);
        if (safeField == FIELD_OPACITY || safeField == FIELD_SATURATION || safeField == FIELD_PARTICLE_SPAWN_RATE) {
            return 100.0D;
        }
        if (safeField == FIELD_SCALE) {
            return 1.0D;
        }
        return 0.0D;
    }
}
