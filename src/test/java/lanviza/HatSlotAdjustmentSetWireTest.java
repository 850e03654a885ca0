package lanviza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import org.junit.jupiter.api.Test;

/** The wire layout that every adjustment payload carries. */
class HatSlotAdjustmentSetWireTest {

    @Test
    void setWrittenToBytesReadsBackEqual() {
        HatSlotAdjustmentSet source = new HatSlotAdjustmentSet();
        source.set(1, HatSlotAdjustmentSet.FIELD_ROTATION_Z, -45.5D);
        source.set(2, HatSlotAdjustmentSet.FIELD_OPACITY, 40.0D);
        source.setParticlesEnabled(0, false);
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        source.write(buffer);

        HatSlotAdjustmentSet read = HatSlotAdjustmentSet.read(buffer);

        assertEquals(0, buffer.readableBytes());
        assertEquals(-45.5D, read.get(1, HatSlotAdjustmentSet.FIELD_ROTATION_Z));
        assertEquals(40.0D, read.get(2, HatSlotAdjustmentSet.FIELD_OPACITY));
        assertFalse(read.particlesEnabled(0));
    }

    @Test
    void outOfRangeAndNonFiniteValuesAreClampedOnArrival() {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        for (int slot = 0; slot < HatSlotAdjustmentSet.SLOT_COUNT; slot++) {
            for (int field = 0; field < HatSlotAdjustmentSet.FIELD_COUNT; field++) {
                buffer.writeDouble(slot == 0 ? 1.0E9D : slot == 1 ? -1.0E9D : Double.NaN);
            }
            buffer.writeBoolean(true);
        }

        HatSlotAdjustmentSet read = HatSlotAdjustmentSet.read(buffer);

        assertEquals(HatSlotAdjustmentSet.ROTATION_Y_MAX, read.get(0, HatSlotAdjustmentSet.FIELD_ROTATION_Y));
        assertEquals(HatSlotAdjustmentSet.SCALE_MAX, read.get(0, HatSlotAdjustmentSet.FIELD_SCALE));
        assertEquals(HatSlotAdjustmentSet.OFFSET_MIN, read.get(1, HatSlotAdjustmentSet.FIELD_HEIGHT));
        assertEquals(HatSlotAdjustmentSet.PARTICLE_SPAWN_RATE_MIN, read.get(1, HatSlotAdjustmentSet.FIELD_PARTICLE_SPAWN_RATE));
        assertEquals(100.0D, read.get(2, HatSlotAdjustmentSet.FIELD_OPACITY));
        assertEquals(1.0D, read.get(2, HatSlotAdjustmentSet.FIELD_SCALE));
        assertEquals(0.0D, read.get(2, HatSlotAdjustmentSet.FIELD_HUE));
    }
}
