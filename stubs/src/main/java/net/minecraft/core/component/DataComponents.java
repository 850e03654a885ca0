// Stand-in for Minecraft's DataComponents, written from this project's callers (stub host).
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.List;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.DyedItemColor;

public final class DataComponents {
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = new DataComponentType<>("minecraft:custom_model_data",
            intCodec(CustomModelData::value, CustomModelData::new));
    /**
     * The game saves a dyed colour as an object with rgb and show_in_tooltip; this stub saves only
     * the rgb int and always reads show_in_tooltip back as true.
     */
    public static final DataComponentType<DyedItemColor> DYED_COLOR = new DataComponentType<>("minecraft:dyed_color",
            intCodec(DyedItemColor::rgb, rgb -> new DyedItemColor(rgb, true)));

    /** The components an item stack saves, by name. */
    public static final List<DataComponentType<?>> ALL = List.of(CUSTOM_MODEL_DATA, DYED_COLOR);

    private DataComponents() {
    }

    private static <A> Codec<A> intCodec(ToIntFunction<A> toInt, IntFunction<A> fromInt) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return DataResult.success(ops.createInt(toInt.applyAsInt(input)));
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                DataResult<Number> number = ops.getNumberValue(input);
                return number.result().isPresent()
                        ? DataResult.success(fromInt.apply(number.result().get().intValue()))
                        : DataResult.error(() -> number.error().orElse("not a number"));
            }
        };
    }
}
