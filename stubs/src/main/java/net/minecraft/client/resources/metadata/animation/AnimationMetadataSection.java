// Stand-in for Minecraft's AnimationMetadataSection, written from this project's callers (stub host).
// The "animation" section of a texture's .mcmeta file: frame list, frame size, timing.
package net.minecraft.client.resources.metadata.animation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.metadata.MetadataSectionSerializer;

public class AnimationMetadataSection {
    public static final MetadataSectionSerializer<AnimationMetadataSection> SERIALIZER = new MetadataSectionSerializer<>() {
        @Override
        public String getMetadataSectionName() {
            return "animation";
        }

        @Override
        public AnimationMetadataSection fromJson(JsonObject json) {
            // No value is range-checked here; Minecraft's serializer rejects a frametime below 1,
            // a width or height below 1, a negative frame index and a frame time below 1.
            int defaultFrameTime = json.has("frametime") ? json.get("frametime").getAsInt() : 1;
            List<Frame> frames = new ArrayList<>();
            if (json.has("frames")) {
                for (JsonElement element : json.getAsJsonArray("frames")) {
                    if (element.isJsonObject()) {
                        JsonObject frame = element.getAsJsonObject();
                        frames.add(new Frame(frame.get("index").getAsInt(),
                                frame.has("time") ? frame.get("time").getAsInt() : -1));
                    } else {
                        frames.add(new Frame(element.getAsInt(), -1));
                    }
                }
            }
            return new AnimationMetadataSection(frames,
                    json.has("width") ? json.get("width").getAsInt() : -1,
                    json.has("height") ? json.get("height").getAsInt() : -1,
                    defaultFrameTime,
                    json.has("interpolate") && json.get("interpolate").getAsBoolean());
        }
    };

    private final List<Frame> frames;
    private final int frameWidth;
    private final int frameHeight;
    private final int defaultFrameTime;
    private final boolean interpolatedFrames;

    public AnimationMetadataSection(List<Frame> frames, int frameWidth, int frameHeight, int defaultFrameTime,
            boolean interpolatedFrames) {
        this.frames = List.copyOf(frames);
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.defaultFrameTime = defaultFrameTime;
        this.interpolatedFrames = interpolatedFrames;
    }

    /** A size left out of the file defaults to a square frame as wide as the narrower side. */
    public FrameSize calculateFrameSize(int imageWidth, int imageHeight) {
        if (frameWidth != -1) {
            return new FrameSize(frameWidth, frameHeight != -1 ? frameHeight : imageHeight);
        }
        if (frameHeight != -1) {
            return new FrameSize(imageWidth, frameHeight);
        }
        int side = Math.min(imageWidth, imageHeight);
        return new FrameSize(side, side);
    }

    /** Gives each listed frame's index and its time (the default time when the frame has none). */
    public void forEachFrame(FrameOutput output) {
        for (Frame frame : frames) {
            output.accept(frame.index(), frame.time() == -1 ? defaultFrameTime : frame.time());
        }
    }

    public int getDefaultFrameTime() {
        return defaultFrameTime;
    }

    public boolean isInterpolatedFrames() {
        return interpolatedFrames;
    }

    public record Frame(int index, int time) {
    }

    @FunctionalInterface
    public interface FrameOutput {
        void accept(int index, int time);
    }
}
