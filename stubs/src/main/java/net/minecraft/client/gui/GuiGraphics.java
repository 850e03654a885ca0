// Stand-in for Minecraft's GuiGraphics, written from this project's callers (stub host).
// Records what a screen draws (fills, strings, item icons, tooltips), each already moved through
// the pose and clipped by the scissor in force, and can paint the record onto a headless
// BufferedImage. Entity/item geometry goes to the buffer source, which flush() ends.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class GuiGraphics {
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final Deque<Clip> scissorStack = new ArrayDeque<>();
    private final List<Op> ops = new ArrayList<>();
    private final List<Op> tooltips = new ArrayList<>();
    /** How many drawn batches were already there, so each flush picks up only this GUI's own. */
    private int drawnMark = BufferUploader.drawn().size();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.bufferSource = bufferSource;
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Vector3f a = transform(Math.min(x1, x2), Math.min(y1, y2));
        Vector3f b = transform(Math.max(x1, x2), Math.max(y1, y2));
        ops.add(new Fill(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y), color, scissorStack.peek()));
    }

    /** Colours without alpha are drawn opaque; returns the x just after the text. */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        // Only the plain string is kept: styles in the Component, such as colour or bold, are
        // ignored, unlike the game's.
        String string = text.getString();
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        Vector3f at = transform(x, y);
        ops.add(new Text(string, at.x, at.y, currentScale(), argb, dropShadow, scissorStack.peek()));
        return x + font.width(string) + (dropShadow ? 1 : 0);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    /**
     * Scissor rectangles are in GUI pixels, not moved by the pose; nested ones intersect. A scissor
     * change first flushes, so geometry drawn so far (also by other buffer sources) keeps its clip.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        flush();
        Clip clip = new Clip(x1, y1, x2, y2);
        Clip outer = scissorStack.peek();
        if (outer != null) {
            clip = new Clip(Math.max(clip.x1, outer.x1), Math.max(clip.y1, outer.y1), Math.min(clip.x2, outer.x2), Math.min(clip.y2, outer.y2));
        }
        scissorStack.push(clip);
    }

    public void disableScissor() {
        if (scissorStack.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        flush();
        scissorStack.pop();
    }

    /**
     * Ends the buffer source's batches; the quads drawn since the last flush (already in GUI space,
     * including batches the buffer source drew early) are kept, farthest first, so the painting
     * shows the entity as flat-shaded polygons.
     */
    public void flush() {
        // The game's flush only ends the batch; this one also turns the drawn quads into painted
        // ops.
        bufferSource.endBatch();
        List<BufferUploader.DrawnBatch> drawn = BufferUploader.drawn();
        List<Quad> quads = new ArrayList<>();
        int from = Math.min(drawnMark, drawn.size());
        drawnMark = drawn.size();
        for (int i = from; i < drawn.size(); i++) {
            BufferUploader.DrawnBatch batch = drawn.get(i);
            int tint = batch.renderType().texture().map(texture -> 0xFF000000 | (texture.hashCode() * 0x9E3779B1 >>> 8 | 0x404040) & 0xFFFFFF).orElse(0xFFFFFFFF);
            List<BufferBuilder.Vertex> vertices = batch.vertices();
            for (int v = 0; v + 3 < vertices.size(); v += 4) {
                quads.add(Quad.of(vertices.subList(v, v + 4), tint, scissorStack.peek()));
            }
        }
        quads.sort(java.util.Comparator.comparingDouble(Quad::depth));
        ops.addAll(quads);
    }

    /** An item icon is a 16x16 square at the pose; it is painted as a framed tile with the item's initial. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        Vector3f at = transform(x, y);
        ops.add(new Icon(stack.getHoverName().getString(), at.x, at.y, 16.0F * currentScale(), scissorStack.peek()));
    }

    /** Tooltips are drawn after everything else, next to the mouse. */
    public void renderTooltip(Component text, int mouseX, int mouseY) {
        // Always 12 right and 12 up of the mouse; the game's tooltip is moved back inside the
        // screen near its edges.
        Vector3f at = transform(mouseX + 12, mouseY - 12);
        tooltips.add(new Text(text.getString(), at.x, at.y, currentScale(), 0xFFFFFFFF, true, null));
    }

    /** Every string drawn so far, tooltips last, in drawing order. */
    public List<String> drawnStrings() {
        List<String> strings = new ArrayList<>();
        for (Op op : ops) {
            if (op instanceof Text text) {
                strings.add(text.text);
            }
        }
        for (Op op : tooltips) {
            strings.add(((Text) op).text);
        }
        return strings;
    }

    /** Paints the record onto a new image of the window's size, guiScale pixels per GUI pixel. */
    public BufferedImage paint(int pixelWidth, int pixelHeight, double guiScale) {
        BufferedImage image = new BufferedImage(pixelWidth, pixelHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setComposite(AlphaComposite.SrcOver);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, pixelWidth, pixelHeight);
        for (Op op : ops) {
            op.paint(g, guiScale);
        }
        for (Op op : tooltips) {
            Text text = (Text) op;
            int w = (int) Math.ceil(text.text.length() * Font.CHARACTER_WIDTH * text.scale);
            new Fill(text.x - 3, text.y - 3, text.x + w + 3, text.y + 9 * text.scale + 2, 0xF0100010, null).paint(g, guiScale);
            text.paint(g, guiScale);
        }
        g.dispose();
        return image;
    }

    private Vector3f transform(float x, float y) {
        Matrix4f matrix = pose.last().pose();
        return matrix.transformPosition(new Vector3f(x, y, 0.0F));
    }

    private float currentScale() {
        Matrix4f matrix = pose.last().pose();
        return new Vector3f(matrix.m00(), matrix.m01(), matrix.m02()).length();
    }

    private record Clip(int x1, int y1, int x2, int y2) {
        void apply(Graphics2D g, double scale) {
            g.setClip((int) Math.floor(x1 * scale), (int) Math.floor(y1 * scale),
                    (int) Math.ceil(Math.max(0, x2 - x1) * scale), (int) Math.ceil(Math.max(0, y2 - y1) * scale));
        }
    }

    private sealed interface Op permits Fill, Text, Icon, Quad {
        void paint(Graphics2D g, double scale);

        static void clip(Graphics2D g, Clip clip, double scale) {
            if (clip == null) {
                g.setClip(null);
            } else {
                clip.apply(g, scale);
            }
        }
    }

    private record Fill(float x1, float y1, float x2, float y2, int color, Clip clip) implements Op {
        @Override
        public void paint(Graphics2D g, double scale) {
            Op.clip(g, clip, scale);
            g.setColor(new Color(color, true));
            int left = (int) Math.round(x1 * scale);
            int top = (int) Math.round(y1 * scale);
            g.fillRect(left, top, (int) Math.round(x2 * scale) - left, (int) Math.round(y2 * scale) - top);
        }
    }

    private record Text(String text, float x, float y, float scale, int color, boolean shadow, Clip clip) implements Op {
        @Override
        public void paint(Graphics2D g, double guiScale) {
            Op.clip(g, clip, guiScale);
            // Monospaced glyphs advance 0.6 of the font size, so size 10 matches 6 GUI pixels.
            float size = (float) (10.0D * scale * guiScale);
            g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 1).deriveFont(size));
            float baseline = (float) ((y + 7.0F * scale) * guiScale);
            float left = (float) (x * guiScale);
            if (shadow) {
                int shadowColor = (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2);
                g.setColor(new Color(shadowColor, true));
                g.drawString(text, left + (float) (scale * guiScale), baseline + (float) (scale * guiScale));
            }
            g.setColor(new Color(color, true));
            g.drawString(text, left, baseline);
        }
    }

    private record Icon(String name, float x, float y, float size, Clip clip) implements Op {
        @Override
        public void paint(Graphics2D g, double guiScale) {
            new Fill(x, y, x + size, y + size, 0xFF8B5A2B, clip).paint(g, guiScale);
            new Fill(x + size * 0.125F, y + size * 0.125F, x + size * 0.875F, y + size * 0.875F, 0xFFD8A860, clip).paint(g, guiScale);
            String initial = name.isEmpty() ? "?" : name.substring(0, 1);
            float scale = size / 16.0F;
            new Text(initial, x + size / 2 - 3 * scale, y + size / 2 - 4 * scale, scale, 0xFF000000, false, clip).paint(g, guiScale);
        }
    }

    /** One drawn face: colour is the vertex colour times the batch tint, lit from the viewer (+z). */
    private record Quad(float[] xs, float[] ys, float depth, int color, Clip clip) implements Op {
        static Quad of(List<BufferBuilder.Vertex> vertices, int tint, Clip clip) {
            float[] xs = new float[4];
            float[] ys = new float[4];
            float depth = 0.0F;
            float light = 0.0F;
            int red = 0;
            int green = 0;
            int blue = 0;
            int alpha = 0;
            for (int i = 0; i < 4; i++) {
                BufferBuilder.Vertex vertex = vertices.get(i);
                xs[i] = vertex.x;
                ys[i] = vertex.y;
                depth += vertex.z / 4.0F;
                float length = (float) Math.sqrt(vertex.normalX * vertex.normalX + vertex.normalY * vertex.normalY + vertex.normalZ * vertex.normalZ);
                light += (length == 0.0F ? 1.0F : Math.abs(vertex.normalZ) / length) / 4.0F;
                red += vertex.red;
                green += vertex.green;
                blue += vertex.blue;
                alpha += vertex.alpha;
            }
            float shade = 0.45F + 0.55F * light;
            int r = (int) (red / 4 * ((tint >> 16) & 0xFF) / 255 * shade);
            int g = (int) (green / 4 * ((tint >> 8) & 0xFF) / 255 * shade);
            int b = (int) (blue / 4 * (tint & 0xFF) / 255 * shade);
            return new Quad(xs, ys, depth, (alpha / 4) << 24 | r << 16 | g << 8 | b, clip);
        }

        @Override
        public void paint(Graphics2D g, double scale) {
            Op.clip(g, clip, scale);
            java.awt.geom.Path2D.Float path = new java.awt.geom.Path2D.Float();
            path.moveTo(xs[0] * scale, ys[0] * scale);
            for (int i = 1; i < 4; i++) {
                path.lineTo(xs[i] * scale, ys[i] * scale);
            }
            path.closePath();
            g.setColor(new Color(color, true));
            g.fill(path);
        }
    }
}
