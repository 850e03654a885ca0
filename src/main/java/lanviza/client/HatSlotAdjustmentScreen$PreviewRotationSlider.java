package lanviza.client;

import java.util.Locale;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

/**
 * Slider spanning -180 to 180 degrees, mapped onto the slider's 0..1 position.
 */
final class HatSlotAdjustmentScreen$PreviewRotationSlider extends AbstractSliderButton {
    private static final double MIN = -180.0D;
    private static final double MAX = 180.0D;

    private final Component label;
    private final DoubleSupplier getter;
    private final DoubleConsumer setter;

    private HatSlotAdjustmentScreen$PreviewRotationSlider(HatSlotAdjustmentScreen owner, int x, int y, int width,
                                                          int height, Component label,
                                                          DoubleSupplier getter, DoubleConsumer setter) {
        // The start position comes from the current value, clamped first so an out-of-range value
        // cannot put the handle off the track.
        super(x, y, width, height, Component.empty(), normalized(getter.getAsDouble()));
        this.label = label;
        this.getter = getter;
        this.setter = setter;
        this.updateMessage();
    }

    @Override
    protected void updateMessage() {
        // The label shows the getter's value, so it reflects any clamping the setter applied; for
        // example, 45.4 displays as "+45°".
        this.setMessage(Component.literal(String.format(Locale.ROOT, "%s: %+1.0f\u00b0",
                this.label.getString(), this.getter.getAsDouble())));
    }

    @Override
    protected void applyValue() {
        // Maps position back to degrees: 0.25 gives -180 + 0.25 * 360 = -90.
        this.setter.accept(MIN + this.value * (MAX - MIN));
        this.updateMessage();
    }

    /**
     * Inverse of applyValue: 90 degrees gives (90 + 180) / 360 = 0.75.
     */
    private static double normalized(double value) {
        return (HatSlotAdjustmentConfig.clamp(value, MIN, MAX) - MIN) / (MAX - MIN);
    }
}
