// Stand-in for Simple Hats' registrations (its stand entity type, some hats, the simplehat slot rule),
// written from this project's callers (stub host).
package fonnymunkey.simplehats.common.init;

import fonnymunkey.simplehats.common.entity.HatDisplay;
import fonnymunkey.simplehats.common.item.HatItem;
import fonnymunkey.simplehats.common.item.HatItemDyeable;
import fonnymunkey.simplehats.util.HatEntry;

import io.wispforest.accessories.api.AccessoriesAPI;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class ModRegistry {
    public static final String MOD_ID = "simplehats";

    public static final EntityType<HatDisplay> HATDISPLAY = new EntityType<>(MOD_ID + ":hatdisplay", HatDisplay::new, 0.5F, 1.5F);

    public static final HatItem TOPHAT = register("tophat", new HatItem(new HatEntry()));
    public static final HatItem CROWN = register("crown", new HatItem(new HatEntry(
            new HatEntry.HatParticleSettings(true, ParticleTypes.ENTITY_EFFECT, 0.5F, HatEntry.HatParticleMovement.TRAILING_HEAD))));
    public static final HatItemDyeable BEANIE = register("beanie", new HatItemDyeable(new HatEntry(), 0xFFFFFF));

    static {
        // The simplehat slot admits Simple Hats only.
        AccessoriesAPI.registerPredicate(ResourceLocation.fromNamespaceAndPath(MOD_ID, "hat"),
                (level, slotType, slot, stack) -> stack.getItem() instanceof HatItem);
    }

    private ModRegistry() {
    }

    private static <T extends Item> T register(String name, T item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath(MOD_ID, name), item);
    }
}
