/*
 * Swaps a quad particle's colour only for the length of its render call. At HEAD it saves the
 * current rCol, gCol, bCol and alpha, then writes the copied values from
 * HatParticleAppearanceAccess. At RETURN it writes the saved values back, so outside render the
 * particle's own colour fields keep their earlier values. A restore flag ties the two hooks
 * together, so a RETURN restores only after a HEAD that actually swapped the colour.
 */
package lanviza.skinfix.mixin.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.SingleQuadParticle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import lanviza.client.HatParticleAppearanceAccess;

@Mixin(SingleQuadParticle.class)
public abstract class SingleQuadParticleAppearanceMixin {
    /**
     * True only between a swapping HEAD and its matching RETURN. Without it, a particle with no
     * copied appearance would be overwritten with saved values that were never captured.
     */
    @Unique
    private boolean lanviza$restoreAppearance;

    @Unique
    private float lanviza$previousRed;

    @Unique
    private float lanviza$previousGreen;

    @Unique
    private float lanviza$previousBlue;

    @Unique
    private float lanviza$previousAlpha;

    @Inject(method = "render", at = @At("HEAD"))
    private void lanviza$applyCopiedAppearance(VertexConsumer vertexConsumer, Camera camera, float partialTick, CallbackInfo ci) {
        // The instanceof pattern checks for the interface that ParticleAppearanceMixin adds to
        // Particle. A particle without a copied appearance renders in its own colour and leaves
        // the restore flag false.
        if (!(this instanceof HatParticleAppearanceAccess appearance) || !appearance.lanviza$hasCopiedAppearance()) {
            return;
        }

        // The cast works because ParticleAccessor is applied to Particle, the superclass of
        // SingleQuadParticle.
        ParticleAccessor particle = (ParticleAccessor) this;
        this.lanviza$restoreAppearance = true;
        // The current channels must be saved before the setters below overwrite them; otherwise
        // RETURN would have nothing to restore.
        this.lanviza$previousRed = particle.lanviza_skinfix$red();
        this.lanviza$previousGreen = particle.lanviza_skinfix$green();
        this.lanviza$previousBlue = particle.lanviza_skinfix$blue();
        this.lanviza$previousAlpha = particle.lanviza_skinfix$alpha();
        particle.lanviza_skinfix$setRed(appearance.lanviza$copiedRed());
        particle.lanviza_skinfix$setGreen(appearance.lanviza$copiedGreen());
        particle.lanviza_skinfix$setBlue(appearance.lanviza$copiedBlue());
        particle.lanviza_skinfix$setAlpha(appearance.lanviza$copiedAlpha());
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void lanviza$restoreCopiedAppearance(VertexConsumer vertexConsumer, Camera camera, float partialTick, CallbackInfo ci) {
        if (!this.lanviza$restoreAppearance) {
            return;
        }

        // The flag is cleared first so that each swap is undone once, and a later render that does
        // not swap skips the restore.
        this.lanviza$restoreAppearance = false;
        ParticleAccessor particle = (ParticleAccessor) this;
        particle.lanviza_skinfix$setRed(this.lanviza$previousRed);
        particle.lanviza_skinfix$setGreen(this.lanviza$previousGreen);
        particle.lanviza_skinfix$setBlue(this.lanviza$previousBlue);
        particle.lanviza_skinfix$setAlpha(this.lanviza$previousAlpha);
    }
}
