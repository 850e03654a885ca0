package lanviza.skinfix;

import net.minecraft.world.item.component.ResolvableProfile;

/**
 * Internal hooks for hat stand skin profile storage.
 */
public interface SkinProfileAccess {
    /**
     * The odd prefix keeps these names from clashing with members of the class that implements
     * them.
     */
    ResolvableProfile lanviza_skinfix$getSkinProfile();

    void lanviza_skinfix$setSkinProfile(ResolvableProfile profile);
}
