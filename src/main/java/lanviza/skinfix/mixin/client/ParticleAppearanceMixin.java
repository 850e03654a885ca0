/*
 * Adds per-instance storage to every Particle for one copied colour and alpha, exposed through
 * HatParticleAppearanceAccess. This class only stores the values;
 * SingleQuadParticleAppearanceMixin reads them and applies them while rendering.
 */
package lanviza.skinfix.mixin.client;

import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import lanviza.client.HatParticleAppearanceAccess;

@Mixin(Particle.class)
public abstract class ParticleAppearanceMixin implements HatParticleAppearanceAccess {
    /**
     * Separates "nothing copied" from a copied colour whose channels are all zero. Until the
     * setter runs, the flag is false and every channel holds 0.0f.
     */
    @Unique
    private boolean lanviza$hasCopiedAppearance;

    @Unique
    private float lanviza$copiedRed;

    @Unique
    private float lanviza$copiedGreen;

    @Unique
    private float lanviza$copiedBlue;

    @Unique
    private float lanviza$copiedAlpha;

    @Override
    public void lanviza$setCopiedAppearance(float red, float green, float blue, float alpha) {
        // Once set, the flag stays true for the rest of the particle's life, because nothing in
        // this class resets it. Later calls overwrite the four channels.
        this.lanviza$hasCopiedAppearance = true;
        this.lanviza$copiedRed = red;
        this.lanviza$copiedGreen = green;
        this.lanviza$copiedBlue = blue;
        this.lanviza$copiedAlpha = alpha;
    }

    @Override
    public boolean lanviza$hasCopiedAppearance() {
        return this.lanviza$hasCopiedAppearance;
    }

    @Override
    public float lanviza$copiedRed() {
        return this.lanviza$copiedRed;
    }

    @Override
    public float lanviza$copiedGreen() {
        return this.lanviza$copiedGreen;
    }

    @Override
    public float lanviza$copiedBlue() {
        return this.lanviza$copiedBlue;
    }

    @Override
    public float lanviza$copiedAlpha() {
        return this.lanviza$copiedAlpha;
    }
}
