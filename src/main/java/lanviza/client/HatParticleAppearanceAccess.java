/*
 * Lets an object store a copied red, green, blue and alpha appearance and report whether one was
 * set.
 */
package lanviza.client;

public interface HatParticleAppearanceAccess {
    void lanviza$setCopiedAppearance(float red, float green, float blue, float alpha);

    boolean lanviza$hasCopiedAppearance();

    float lanviza$copiedRed();

    float lanviza$copiedGreen();

    float lanviza$copiedBlue();

    float lanviza$copiedAlpha();
}
