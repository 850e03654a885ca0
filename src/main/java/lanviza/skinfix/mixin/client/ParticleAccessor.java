/*
 * Gives read and write access to a particle's rCol, gCol, bCol and alpha fields once a Particle is
 * cast to this interface.
 */
package lanviza.skinfix.mixin.client;

import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Particle.class)
public interface ParticleAccessor {
    /**
     * Each field has a getter and a setter with the same target name. Mixin tells them apart by
     * their signatures.
     */
    @Accessor("rCol")
    float lanviza_skinfix$red();

    @Accessor("rCol")
    void lanviza_skinfix$setRed(float value);

    @Accessor("gCol")
    float lanviza_skinfix$green();

    @Accessor("gCol")
    void lanviza_skinfix$setGreen(float value);

    @Accessor("bCol")
    float lanviza_skinfix$blue();

    @Accessor("bCol")
    void lanviza_skinfix$setBlue(float value);

    @Accessor("alpha")
    float lanviza_skinfix$alpha();

    @Accessor("alpha")
    void lanviza_skinfix$setAlpha(float value);
}
