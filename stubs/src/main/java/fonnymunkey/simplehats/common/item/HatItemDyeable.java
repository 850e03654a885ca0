// Stand-in for Simple Hats' HatItemDyeable, written from this project's callers (stub host).
package fonnymunkey.simplehats.common.item;

import fonnymunkey.simplehats.util.HatEntry;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;

/** A hat whose colour is the stack's dyed colour, or the hat's own default colour when undyed. */
public class HatItemDyeable extends HatItem {
    private final int defaultColor;

    public HatItemDyeable(HatEntry hatEntry, int defaultColor) {
        super(hatEntry);
        this.defaultColor = defaultColor;
    }

    public int getColor(ItemStack stack) {
        DyedItemColor dyed = stack.get(DataComponents.DYED_COLOR);
        return dyed == null ? defaultColor : dyed.rgb();
    }
}
