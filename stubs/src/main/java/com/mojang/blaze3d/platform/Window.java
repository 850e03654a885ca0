// Stand-in for Minecraft's Window, written from this project's callers (stub host).
// No display: a framebuffer size and the GUI scale that maps GUI pixels onto it.
package com.mojang.blaze3d.platform;

public final class Window {
    private int width;
    private int height;
    private double guiScale = 1.0D;
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window(int width, int height) {
        setWindowSize(width, height);
    }

    public void setWindowSize(int width, int height) {
        this.width = width;
        this.height = height;
        setGuiScale(guiScale);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Scale 0 (automatic) picks the largest scale that still leaves at least 320x240 GUI pixels;
     * a set scale is lowered to that same limit.
     */
    public int calculateScale(int configuredScale) {
        int scale = 1;
        while (scale != configuredScale && scale < width && scale < height
                && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
            scale++;
        }
        return scale;
    }

    public void setGuiScale(double scale) {
        guiScale = scale;
        guiScaledWidth = (int) Math.ceil(width / scale);
        guiScaledHeight = (int) Math.ceil(height / scale);
    }

    public double getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}
