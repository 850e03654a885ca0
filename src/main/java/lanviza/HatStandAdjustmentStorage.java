/*
 * Saves a hat stand's slot adjustments to the entity's NBT and loads them back. They sit under one
 * compound holding Slot1 to Slot3, each with named doubles and a particles flag. get and set reach
 * the stand through HatStandAdjustmentAccess; for a stand without it, get returns a fresh default
 * set and set does nothing. load leaves defaults wherever a slot or field is missing and clamps
 * each loaded number through HatSlotAdjustmentSet.set.
 */
package lanviza;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.minecraft.nbt.CompoundTag;

public final class HatStandAdjustmentStorage {
    public static final String NBT_KEY = "LanviZaSlotTransforms";
    /**
     * Entry i names field i of HatSlotAdjustmentSet, so this order must follow the FIELD_
     * constants.
     */
    private static final String[] FIELD_NAMES = new String[] {
            "RotationY",
            "RotationX",
            "Height",
            "ForwardBack",
            "LeftRight",
            "Opacity",
            "Hue",
            "Saturation",
            "RotationZ",
            "Lightness",
            "ParticleSpawnRate",
            "Brightness",
            "Contrast",
            "Scale"
    };
    private static final String PARTICLES_ENABLED_KEY = "ParticlesEnabled";

    private HatStandAdjustmentStorage() {
    }

    public static HatSlotAdjustmentSet get(HatDisplay stand) {
        if (stand instanceof HatStandAdjustmentAccess access) {
            return access.lanviza$getHatSlotAdjustments();
        }
        return new HatSlotAdjustmentSet();
    }

    public static void set(HatDisplay stand, HatSlotAdjustmentSet adjustments) {
        if (stand instanceof HatStandAdjustmentAccess access) {
            access.lanviza$setHatSlotAdjustments(adjustments);
        }
    }

    public static void save(HatDisplay stand, CompoundTag entityTag) {
        HatSlotAdjustmentSet adjustments = get(stand);
        CompoundTag saveData = new CompoundTag();
        for (int slot = 0; slot < HatSlotAdjustmentSet.SLOT_COUNT; slot++) {
            CompoundTag slotData = new CompoundTag();
            for (int field = 0; field < FIELD_NAMES.length; field++) {
                slotData.putDouble(FIELD_NAMES[field], adjustments.get(slot, field));
            }
            slotData.putBoolean(PARTICLES_ENABLED_KEY, adjustments.particlesEnabled(slot));
            // Slot keys are one-based, so slot 0 is stored as Slot1.
            saveData.put("Slot" + (slot + 1), slotData);
        }
        entityTag.put(NBT_KEY, saveData);
    }

    public static void load(HatDisplay stand, CompoundTag entityTag) {
        // Starts from defaults and replaces the stand's set even when the key is absent, so a tag
        // without it resets the stand.
        HatSlotAdjustmentSet adjustments = new HatSlotAdjustmentSet();
        if (entityTag.contains(NBT_KEY)) {
            CompoundTag saveData = entityTag.getCompound(NBT_KEY);
            for (int slot = 0; slot < HatSlotAdjustmentSet.SLOT_COUNT; slot++) {
                String key = "Slot" + (slot + 1);
                if (!saveData.contains(key)) {
                    continue;
                }
                CompoundTag slotData = saveData.getCompound(key);
                for (int field = 0; field < FIELD_NAMES.length; field++) {
                    String name = FIELD_NAMES[field];
                    if (slotData.contains(name)) {
                        adjustments.set(slot, field, slotData.getDouble(name));
                    }
                }
                if (slotData.contains(PARTICLES_ENABLED_KEY)) {
                    adjustments.setParticlesEnabled(slot, slotData.getBoolean(PARTICLES_ENABLED_KEY));
                }
            }
        }
        set(stand, adjustments);
    }
}
