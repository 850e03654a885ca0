/*
 * Maps a tick count onto a looping sequence of animation frames, each shown for its own duration,
 * and finds where each frame sits in an image laid out as a grid. The constructor clamps every
 * size to at least 1. It replaces an empty frame list with a single frame 0 that lasts
 * Integer.MAX_VALUE ticks. sample combines positionAt and elapsedAt, which run the same scan over
 * the timeline to find the frame and the ticks spent in it.
 */
package lanviza.client;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class HatAnimationFrameSchedule {
    private final int imageWidth;
    private final int frameWidth;
    private final int frameHeight;
    private final boolean interpolated;
    private final List<Frame> frames;

    public HatAnimationFrameSchedule(
            int imageWidth,
            int frameWidth,
            int frameHeight,
            boolean interpolated,
            List<Frame> frames
    ) {
        this.imageWidth = Math.max(1, imageWidth);
        this.frameWidth = Math.max(1, frameWidth);
        this.frameHeight = Math.max(1, frameHeight);
        this.interpolated = interpolated;
        this.frames = List.copyOf(frames.isEmpty() ? List.of(new Frame(0, Integer.MAX_VALUE)) : frames);
    }

    public int frameWidth() {
        return this.frameWidth;
    }

    public int frameHeight() {
        return this.frameHeight;
    }

    /**
     * Frames fill rows from left to right, with imageWidth / frameWidth columns (at least 1).
     * Example: with image width 64 and frame width 16 there are 4 columns, so frame 5 is at x 16
     * and y 1 * frameHeight.
     */
    public int frameX(int frame) {
        return Math.floorMod(frame, Math.max(1, this.imageWidth / this.frameWidth)) * this.frameWidth;
    }

    public int frameY(int frame) {
        return Math.floorDiv(frame, Math.max(1, this.imageWidth / this.frameWidth)) * this.frameHeight;
    }

    public Sample sample(long tick) {
        int position = positionAt(tick);
        Frame current = this.frames.get(position);
        Frame next = this.frames.get((position + 1) % this.frames.size());
        int elapsed = elapsedAt(tick);
        // amount is the fraction of the current frame that has passed. For example, 3 ticks into a
        // 4-tick frame gives 0.75. Without interpolation it stays 0.
        float amount = this.interpolated && current.duration() > 0 ? (float) elapsed / (float) current.duration() : 0.0F;
        return new Sample(current.index(), next.index(), amount, this.interpolated && this.frames.size() > 1);
    }

    private int positionAt(long tick) {
        if (this.frames.size() == 1) {
            return 0;
        }

        long total = totalDuration();
        // Every duration is at least 1, so total is positive here, and floorMod maps negative
        // ticks into 0..total-1. Example: durations 2 and 3 give a total of 5, so tick 7 becomes
        // cursor 2 and falls in position 1, where elapsedAt returns 0.
        long cursor = total == 0L ? 0L : Math.floorMod(tick, total);

        for (int position = 0; position < this.frames.size(); position++) {
            Frame frame = this.frames.get(position);
            if (cursor < frame.duration()) {
                return position;
            }
            cursor -= frame.duration();
        }

        return 0;
    }

    private int elapsedAt(long tick) {
        if (this.frames.size() == 1) {
            return 0;
        }

        long total = totalDuration();
        long cursor = total == 0L ? 0L : Math.floorMod(tick, total);

        for (Frame frame : this.frames) {
            if (cursor < frame.duration()) {
                return (int) cursor;
            }
            cursor -= frame.duration();
        }

        return 0;
    }

    private long totalDuration() {
        return this.frames.stream().mapToLong(Frame::duration).sum();
    }

    @Environment(EnvType.CLIENT)
    public record Frame(int index, int duration) {
        /**
         * Negative indices clamp to 0 and durations clamp to at least 1, which keeps totalDuration
         * positive for any non-empty list.
         */
        public Frame {
            index = Math.max(0, index);
            duration = Math.max(1, duration);
        }
    }

    @Environment(EnvType.CLIENT)
    public record Sample(int currentIndex, int nextIndex, float amount, boolean interpolated) {
    }
}
