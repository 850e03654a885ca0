// Stand-in for Minecraft's NarrationElementOutput, written from this project's callers (stub host).
// The stand-in has no narrator, so nothing reads what a widget would narrate.
package net.minecraft.client.gui.narration;

/**
 * Empty here, unlike Minecraft's interface, which has add methods.
 */
public interface NarrationElementOutput {
}
