/*
 * Holds one hat slot's rotation, offset, color, particle and scale values as public mutable
 * fields. Gson reads and writes these fields directly, and HatSlotAdjustmentConfig copies them to
 * and from HatSlotAdjustmentSet. New instances start at the reset defaults, and clamp bounds every
 * value using the limits defined in HatSlotAdjustmentConfig.
 */
package lanviza.client;

public final class HatSlotTransform {
    public double rotationY;
    public double rotationX;
    public double rotationZ;
    public double height;
    public double translateForwardBack;
    public double translateLeftRight;
    public double opacity;
    public double hue;
    public double saturation;
    public double lightness;
    public double particleSpawnRate;
    public double brightness;
    public double contrast;
    public double scale;
    /**
     * Boxed so a JSON null can be stored; clamp and particlesEnabled() both treat null as true.
     */
    public Boolean particlesEnabled = Boolean.TRUE;

    /**
     * Field initializers alone would leave opacity, saturation, spawn rate and scale at zero, so
     * the constructor applies the reset defaults.
     */
    public HatSlotTransform() {
        this.reset();
    }

    public void reset() {
        this.resetTransformValues();
        this.particlesEnabled = Boolean.TRUE;
    }

    /**
     * Sets neutral values: no rotation or offset, full opacity of 100, saturation 100, spawn rate
     * at its maximum of 100 and scale 1.0. The particle flag is left unchanged.
     */
    public void resetTransformValues() {
        this.rotationY = 0.0D;
        this.rotationX = 0.0D;
        this.rotationZ = 0.0D;
        this.height = 0.0D;
        this.translateForwardBack = 0.0D;
        this.translateLeftRight = 0.0D;
        this.opacity = HatSlotAdjustmentConfig.OPACITY_MAX;
        this.hue = 0.0D;
        this.saturation = 100.0D;
        this.lightness = 0.0D;
        this.particleSpawnRate = HatSlotAdjustmentConfig.PARTICLE_SPAWN_RATE_MAX;
        this.brightness = 0.0D;
        this.contrast = 0.0D;
        this.scale = 1.0D;
    }

    public void clamp() {
        this.rotationY = HatSlotAdjustmentConfig.clamp(this.rotationY,
                HatSlotAdjustmentConfig.ROTATION_Y_MIN, HatSlotAdjustmentConfig.ROTATION_Y_MAX);
        this.rotationX = HatSlotAdjustmentConfig.clamp(this.rotationX,
                HatSlotAdjustmentConfig.ROTATION_X_MIN, HatSlotAdjustmentConfig.ROTATION_X_MAX);
        this.rotationZ = HatSlotAdjustmentConfig.clamp(this.rotationZ,
                HatSlotAdjustmentConfig.ROTATION_Z_MIN, HatSlotAdjustmentConfig.ROTATION_Z_MAX);
        this.height = HatSlotAdjustmentConfig.clamp(this.height,
                HatSlotAdjustmentConfig.OFFSET_MIN, HatSlotAdjustmentConfig.OFFSET_MAX);
        this.translateForwardBack = HatSlotAdjustmentConfig.clamp(this.translateForwardBack,
                HatSlotAdjustmentConfig.OFFSET_MIN, HatSlotAdjustmentConfig.OFFSET_MAX);
        this.translateLeftRight = HatSlotAdjustmentConfig.clamp(this.translateLeftRight,
                HatSlotAdjustmentConfig.OFFSET_MIN, HatSlotAdjustmentConfig.OFFSET_MAX);
        this.opacity = HatSlotAdjustmentConfig.clamp(this.opacity,
                HatSlotAdjustmentConfig.OPACITY_MIN, HatSlotAdjustmentConfig.OPACITY_MAX);
        this.hue = HatSlotAdjustmentConfig.clamp(this.hue,
                HatSlotAdjustmentConfig.HUE_MIN, HatSlotAdjustmentConfig.HUE_MAX);
        this.saturation = HatSlotAdjustmentConfig.clamp(this.saturation,
                HatSlotAdjustmentConfig.SATURATION_MIN, HatSlotAdjustmentConfig.SATURATION_MAX);
        this.lightness = HatSlotAdjustmentConfig.clamp(this.lightness,
                HatSlotAdjustmentConfig.LIGHTNESS_MIN, HatSlotAdjustmentConfig.LIGHTNESS_MAX);
        this.brightness = HatSlotAdjustmentConfig.clamp(this.brightness,
                HatSlotAdjustmentConfig.BRIGHTNESS_MIN, HatSlotAdjustmentConfig.BRIGHTNESS_MAX);
        this.contrast = HatSlotAdjustmentConfig.clamp(this.contrast,
                HatSlotAdjustmentConfig.CONTRAST_MIN, HatSlotAdjustmentConfig.CONTRAST_MAX);
        // Scale uses fixed bounds of 0.5 to 1.25 written inline rather than named constants.
        this.scale = HatSlotAdjustmentConfig.clamp(this.scale, 0.5D, 1.25D);
        // Non-finite or non-positive rates go to the maximum, not the minimum: 0 or -3 become 100,
        // while 0.5 is bounded against the 1 to 100 range.
        if (!Double.isFinite(this.particleSpawnRate) || this.particleSpawnRate <= 0.0D) {
            this.particleSpawnRate = HatSlotAdjustmentConfig.PARTICLE_SPAWN_RATE_MAX;
        } else {
            this.particleSpawnRate = HatSlotAdjustmentConfig.clamp(this.particleSpawnRate,
                    HatSlotAdjustmentConfig.PARTICLE_SPAWN_RATE_MIN, HatSlotAdjustmentConfig.PARTICLE_SPAWN_RATE_MAX);
        }
        if (this.particlesEnabled == null) {
            this.particlesEnabled = Boolean.TRUE;
        }
    }

    /**
     * A null flag counts as enabled, matching the repair in clamp.
     */
    public boolean particlesEnabled() {
        return this.particlesEnabled == null || this.particlesEnabled;
    }

    public void setParticlesEnabled(boolean particlesEnabled) {
        this.particlesEnabled = particlesEnabled;
    }
}
