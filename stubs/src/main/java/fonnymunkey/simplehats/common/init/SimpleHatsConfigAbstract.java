// Stand-in for Simple Hats' SimpleHatsConfigAbstract, written from this project's callers (stub host).
package fonnymunkey.simplehats.common.init;

/** Simple Hats' client options; the stand-in has no config file and answers the defaults. */
public abstract class SimpleHatsConfigAbstract {
    private static final boolean FORCE_FIRST_PERSON_NO_RENDER = false;
    private static final double HAT_Y_OFFSET = 0.0D;

    public static boolean forceFirstPersonNoRender() {
        return FORCE_FIRST_PERSON_NO_RENDER;
    }

    public static double hatYOffset() {
        return HAT_Y_OFFSET;
    }
}
