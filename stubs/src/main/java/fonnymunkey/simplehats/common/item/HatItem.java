// Stand-in for Simple Hats' HatItem, written from this project's callers (stub host).
package fonnymunkey.simplehats.common.item;

import fonnymunkey.simplehats.util.HatEntry;

import net.minecraft.world.item.Item;

/** A wearable hat item; the hat's definition rides along as its {@link HatEntry}. */
public class HatItem extends Item {
    private final HatEntry hatEntry;

    public HatItem(HatEntry hatEntry) {
        super(new Item.Properties().stacksTo(1));
        this.hatEntry = hatEntry;
    }

    public HatEntry getHatEntry() {
        return hatEntry;
    }
}
