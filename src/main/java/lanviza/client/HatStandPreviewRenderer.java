/*
 * Draws a HatDisplay entity inside a GUI rectangle for the adjustment screen, turned toward the
 * mouse, or rotated by hand with drag inertia. A per-screen State holds rotation, zoom, velocities
 * and timers. Each frame, render applies the current adjustments to the stand, advances either the
 * manual motion or the mouse-following blend, eases the zoom, and temporarily overrides the
 * entity's rotation. It then draws the entity clipped to the rectangle inside a
 * DeferredHatRenderBuffer preview block. Callers drive dragging through beginManualDrag,
 * dragManual and then endManualDrag or cancelManualDrag.
 */
package lanviza.client;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import lanviza.HatSlotAdjustmentSet;
import lanviza.HatStandAdjustmentStorage;

/**
 * 调整界面的 HatStand 实体预览。
 *
 * 这里渲染的是真实 {@code HatDisplay} 实体。
 */
public final class HatStandPreviewRenderer {
    /**
     * Time constant of the exponential mouse-following blend, in seconds.
     */
    private static final double SMOOTHING_SECONDS = 0.18;
    /**
     * Pixel divisor for the atan that maps the mouse offset to a target angle. A mouse 62 px left
     * of centre gives atan(1) = 45°, which is then clamped to MAX_YAW.
     */
    private static final double DISTANCE_SCALE = 62.0;
    private static final double MAX_YAW = 40.0;
    private static final double MAX_PITCH = 25.0;
    /**
     * Degrees of rotation per pixel of drag.
     */
    private static final double DRAG_SENSITIVITY = 1.125;
    /**
     * Decay rate per second of the momentum velocity, applied as exp(-6 × elapsed).
     */
    private static final double MOMENTUM_DAMPING = 6.0;
    /**
     * Speed in degrees per second below which momentum is treated as stopped.
     */
    private static final double MOMENTUM_STOP_SPEED = 1.0;
    /**
     * Cap on the per-sample drag speed, in degrees per second, so a jerky sample cannot launch a
     * huge flick.
     */
    private static final double MAX_FLICK_SPEED = 720.0;
    // 手动拖动结束后暂停跟随鼠标的时间窗口。每次拖动都会重置这个计时器，
    // 因此预览只会在停止拖动后的窗口时间结束时恢复鼠标跟随。
    private static final long MOUSE_LOOK_RESUME_DELAY_MILLIS = 5_000L;

    private HatStandPreviewRenderer() {
    }

    /**
     * Mutable preview state owned by one screen. Timestamps of 0 mean "not started", and the first
     * update only records the time instead of integrating.
     */
    public static final class State {
        private final double initialZoom;
        private double pitch;
        private double yaw;
        private double currentZoom;
        private double targetZoom;
        private double velocityPitch;
        private double velocityYaw;
        private long lastUpdateMillis;
        private long lastZoomUpdateMillis;
        private long lastDragSampleMillis;
        // 预览暂时脱离鼠标跟随的截止时间。0 表示立即恢复跟随，
        // Long.MAX_VALUE 表示手动拖动期间无限期保持脱离，
        // 有限的未来时间戳表示到达该时间后恢复跟随。
        private long resumeMouseLookAtMillis;
        private boolean manualDragging;
        private boolean manualMomentum;

        public State() {
            this(2.5);
        }

        public State(double initialZoom) {
            // The initial zoom is clamped to 0.5–2.5, the same range that adjustZoom enforces.
            this.initialZoom = clamp(initialZoom, 0.5, 2.5);
            this.currentZoom = this.targetZoom = this.initialZoom;
        }

        public void reset() {
            yaw = pitch = velocityYaw = velocityPitch = 0.0;
            currentZoom = targetZoom = initialZoom;
            lastUpdateMillis = lastZoomUpdateMillis = lastDragSampleMillis = 0L;
            resumeMouseLookAtMillis = 0L;
            manualDragging = manualMomentum = false;
        }

        /**
         * Moves the target zoom by 0.1 per step and rounds to one decimal to stop float drift. For
         * example, 2.5 + 0.1 = 2.6 is clamped back to 2.5. The zoom timer is reset so easing is
         * measured from this scroll.
         */
        public void adjustZoom(int direction) {
            if (direction != 0) {
                targetZoom = clamp(Math.round((targetZoom + direction * 0.1) * 10.0) / 10.0, 0.5, 2.5);
                lastZoomUpdateMillis = Util.getMillis();
            }
        }

        /**
         * Advances any pending momentum to now before freezing it. Drag velocity then starts from
         * zero, and mouse following is held off indefinitely until the drag ends or is cancelled.
         */
        public void beginManualDrag() {
            long now = Util.getMillis();
            updateMotion(now);
            manualDragging = true;
            manualMomentum = false;
            velocityYaw = velocityPitch = 0.0;
            lastDragSampleMillis = now;
            resumeMouseLookAtMillis = Long.MAX_VALUE;
        }

        /**
         * Ignored unless a drag is active. Pitch is clamped to ±90° and yaw is wrapped. The
         * instantaneous speed is clamped to ±720°/s and blended 35% old and 65% new. For example,
         * an 8 px horizontal move over 20 ms gives −9°, which is −450°/s, so the yaw velocity goes
         * from 0 to −292.5.
         */
        public void dragManual(double deltaX, double deltaY) {
            if (!manualDragging) return;

            long now = Util.getMillis();
            updateMotion(now);
            double deltaPitch = -deltaY * DRAG_SENSITIVITY;
            double deltaYaw = -deltaX * DRAG_SENSITIVITY;
            pitch = clamp(pitch + deltaPitch, -90.0, 90.0);
            yaw = wrapDegrees(yaw + deltaYaw);

            long elapsedMillis = now - lastDragSampleMillis;
            // Samples within the same millisecond move the angles but leave the velocity
            // unchanged.
            if (elapsedMillis > 0L) {
                double seconds = Math.max(0.001, elapsedMillis / 1000.0);
                double pitchSpeed = clamp(deltaPitch / seconds, -MAX_FLICK_SPEED, MAX_FLICK_SPEED);
                double yawSpeed = clamp(deltaYaw / seconds, -MAX_FLICK_SPEED, MAX_FLICK_SPEED);
                velocityPitch = velocityPitch * 0.35 + pitchSpeed * 0.65;
                velocityYaw = velocityYaw * 0.35 + yawSpeed * 0.65;
            }
            lastDragSampleMillis = now;
        }

        public void endManualDrag() {
            if (!manualDragging) return;

            long now = Util.getMillis();
            updateMotion(now);
            manualDragging = false;
            // Momentum continues only if either axis is still at least 1°/s. Resetting
            // lastUpdateMillis makes the momentum integration start at the release.
            manualMomentum = Math.abs(velocityPitch) >= MOMENTUM_STOP_SPEED
                    || Math.abs(velocityYaw) >= MOMENTUM_STOP_SPEED;
            // 释放后不立即恢复鼠标跟随，而是在延迟时间结束后恢复。
            resumeMouseLookAtMillis = now + MOUSE_LOOK_RESUME_DELAY_MILLIS;
            lastUpdateMillis = now;
        }

        /**
         * Unlike endManualDrag, this drops all inertia and resumes mouse following at once.
         */
        public void cancelManualDrag() {
            manualDragging = false;
            manualMomentum = false;
            velocityYaw = velocityPitch = 0.0;
            resumeMouseLookAtMillis = 0L;
            lastUpdateMillis = Util.getMillis();
        }

        /**
         * Integrates momentum only when not dragging and momentum is active, but always updates
         * the timestamp so later blends do not see a large gap. Elapsed time is capped at 0.25 s
         * so a stalled frame cannot jump the view. Hitting a pitch limit kills the pitch velocity.
         * With 0.1 s elapsed, damping is exp(-0.6) ≈ 0.55. Speeds below 1°/s snap to zero, and
         * momentum ends when both axes reach zero.
         */
        private void updateMotion(long now) {
            if (lastUpdateMillis == 0L) {
                lastUpdateMillis = now;
                return;
            }

            double elapsed = Math.max(0.0, Math.min(0.25, (now - lastUpdateMillis) / 1000.0));
            lastUpdateMillis = now;
            if (manualDragging || !manualMomentum || elapsed <= 0.0) {
                return;
            }

            double nextPitch = pitch + velocityPitch * elapsed;
            pitch = clamp(nextPitch, -90.0, 90.0);
            if (pitch != nextPitch) {
                velocityPitch = 0.0;
            }
            yaw = wrapDegrees(yaw + velocityYaw * elapsed);

            double damping = Math.exp(-MOMENTUM_DAMPING * elapsed);
            velocityPitch *= damping;
            velocityYaw *= damping;
            if (Math.abs(velocityPitch) < MOMENTUM_STOP_SPEED) velocityPitch = 0.0;
            if (Math.abs(velocityYaw) < MOMENTUM_STOP_SPEED) velocityYaw = 0.0;
            if (velocityPitch == 0.0 && velocityYaw == 0.0) manualMomentum = false;
        }
    }

    public static void render(GuiGraphics graphics, HatDisplay stand, HatSlotAdjustmentSet adjustments, int left, int top, int right, int bottom, int mouseX, int mouseY, State state) {
        // Null or removed stands and empty rectangles draw nothing.
        if (stand == null || stand.isRemoved() || right <= left || bottom <= top) {
            return;
        }

        HatSlotAdjustmentSet safe = adjustments == null ? new HatSlotAdjustmentSet() : adjustments;
        // Null adjustments fall back to a default set. The stand receives the copy again each
        // frame, so edits show on the next render.
        HatStandAdjustmentStorage.set(stand, safe.copy());

        int centerX = (left + right) / 2;
        int centerY = (top + bottom) / 2;
        long now = Util.getMillis();
        // Target angles come from the mouse offset through atan and are clamped to ±40° yaw and
        // ±25° pitch.
        double targetYaw = clamp(Math.toDegrees(Math.atan((centerX - mouseX) / DISTANCE_SCALE)), -MAX_YAW, MAX_YAW);
        double targetPitch = clamp(Math.toDegrees(Math.atan((centerY - mouseY) / DISTANCE_SCALE)), -MAX_PITCH, MAX_PITCH);

        // 手动拖动、惯性或等待恢复期间推进手动旋转。
        boolean manualPhase = state.manualDragging || state.manualMomentum || state.resumeMouseLookAtMillis != 0L;
        if (manualPhase) {
            state.updateMotion(now);
        }
        // Once the resume time passes, any leftover momentum is discarded so mouse following takes
        // over cleanly.
        if (state.resumeMouseLookAtMillis != 0L && now >= state.resumeMouseLookAtMillis) {
            state.resumeMouseLookAtMillis = 0L;
            state.manualMomentum = false;
            state.velocityYaw = state.velocityPitch = 0.0;
        }

        // Mouse following eases toward the target by 1 − exp(−t/0.18) of the remaining gap; at 16
        // ms that is about 8.5%. The yaw gap is wrapped so the turn goes the short way; from 170°
        // to −170° the gap is +20°, not −340°.
        if (!state.manualDragging && !state.manualMomentum && state.resumeMouseLookAtMillis == 0L) {
            if (state.lastUpdateMillis == 0L) state.lastUpdateMillis = now;
            double elapsed = Math.max(0.0, Math.min(0.25, (now - state.lastUpdateMillis) / 1000.0));
            state.lastUpdateMillis = now;
            double blend = 1.0 - Math.exp(-elapsed / SMOOTHING_SECONDS);
            state.pitch += (targetPitch - state.pitch) * blend;
            state.yaw += wrapDegrees(targetYaw - state.yaw) * blend;
        }
        updateZoom(state, now);

        // The rotations are saved here and restored in the outer finally, so the overrides last
        // only for this draw even if rendering throws.
        float oldBody = stand.yBodyRot;
        float oldYaw = stand.getYRot();
        float oldPitch = stand.getXRot();
        float oldHead = stand.yHeadRot;
        float oldPrevHead = stand.yHeadRotO;

        try {
            stand.yBodyRot = 180.0F + (float) state.yaw;
            stand.setYRot(180.0F + (float) state.yaw);
            stand.setXRot(-(float) state.pitch);
            // Head yaw and its previous-tick value are set to the body yaw, so no head turn or
            // interpolation is drawn.
            stand.yHeadRot = stand.getYRot();
            stand.yHeadRotO = stand.getYRot();

            // Dividing the final scale by the entity's own scale keeps the preview size
            // independent of it, and the 0.01 floor avoids division by zero. The translation lifts
            // the entity by half its box height plus 1/16 scaled by the entity scale.
            float entityScale = Math.max(0.01F, stand.getScale());
            float scale = adaptiveScale(stand, safe, right - left, bottom - top) * (float) state.currentZoom;
            Vector3f translation = new Vector3f(0.0F, stand.getBbHeight() / 2.0F + 0.0625F * entityScale, 0.0F);
            Quaternionf pitch = new Quaternionf().rotateX((float) Math.toRadians(state.pitch));
            // The pose rotates π about Z and then applies the pitch. The pitch quaternion alone is
            // also passed as the camera orientation.
            Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI).mul(pitch);

            // 预览区域的 GUI 坐标按虚拟缩放换算后作为裁剪区域。
            double virtualScale = HatAdjustmentLayoutMetrics.virtualScaleFactor(
                    Minecraft.getInstance().options.guiScale().get(),
                    Minecraft.getInstance().getWindow().getGuiScale());
            graphics.enableScissor(
                    HatAdjustmentLayoutMetrics.scissorStart(left, virtualScale),
                    HatAdjustmentLayoutMetrics.scissorStart(top, virtualScale),
                    HatAdjustmentLayoutMetrics.scissorEnd(right, virtualScale),
                    HatAdjustmentLayoutMetrics.scissorEnd(bottom, virtualScale));
            // 预览期间的帽子渲染交由 DeferredHatRenderBuffer 处理。
            DeferredHatRenderBuffer.beginPreview();
            // The flush draws the buffered geometry while the scissor is still active. The inner
            // finally always closes the preview block and the scissor, even if drawing fails.
            try {
                InventoryScreen.renderEntityInInventory(graphics, centerX, centerY, scale / entityScale, translation, pose, pitch, stand);
                graphics.flush();
            } finally {
                DeferredHatRenderBuffer.finishPreview();
                graphics.disableScissor();
            }
        } finally {
            stand.yBodyRot = oldBody;
            stand.setYRot(oldYaw);
            stand.setXRot(oldPitch);
            stand.yHeadRot = oldHead;
            stand.yHeadRotO = oldPrevHead;
        }
    }

    /**
     * The first call only records the time. After that the zoom eases by 1 − exp(−12t), about
     * 17.5% of the gap at 16 ms, and snaps to the target once within 0.0005.
     */
    private static void updateZoom(State state, long now) {
        if (state.lastZoomUpdateMillis == 0L) {
            state.lastZoomUpdateMillis = now;
            return;
        }

        double elapsed = Math.max(0.0, Math.min(0.25, (now - state.lastZoomUpdateMillis) / 1000.0));
        state.lastZoomUpdateMillis = now;
        double blend = 1.0 - Math.exp(-12.0 * elapsed);
        state.currentZoom += (state.targetZoom - state.currentZoom) * blend;
        if (Math.abs(state.targetZoom - state.currentZoom) < 0.0005) {
            state.currentZoom = state.targetZoom;
        }
    }

    /**
     * Sizes the entity so the largest slot offsets still fit. The offsets are the larger of
     * left/right and forward/back, and the height. Each axis is padded by 0.85 plus the offset on
     * both sides. For a 200×200 area, a 0.5×2 box and zero offsets, the effective size is 2.7×3.7
     * and maxScale = clamp(96, 70, 110) = 96. The fit is min(96, 188/2.7 ≈ 69.6, 188/3.7 ≈ 50.8) ≈
     * 50.8, which lies above the floor of 12.
     */
    private static float adaptiveScale(HatDisplay stand, HatSlotAdjustmentSet adjustments, int width, int height) {
        double horizontal = 0.0;
        double vertical = 0.0;
        for (int slot = 0; slot < HatSlotAdjustmentSet.SLOT_COUNT; slot++) {
            horizontal = Math.max(horizontal, Math.max(Math.abs(adjustments.get(slot, HatSlotAdjustmentSet.FIELD_LEFT_RIGHT)), Math.abs(adjustments.get(slot, HatSlotAdjustmentSet.FIELD_FORWARD_BACK))));
            vertical = Math.max(vertical, Math.abs(adjustments.get(slot, HatSlotAdjustmentSet.FIELD_HEIGHT)));
        }

        double effectiveWidth = Math.max(1.0, stand.getBbWidth()) + 2.0 * (horizontal + 0.85);
        double effectiveHeight = Math.max(1.0, stand.getBbHeight()) + 2.0 * (vertical + 0.85);
        double maxScale = clamp(Math.min(width, height) * 0.48, 70.0, 110.0);
        double fitScale = Math.min(maxScale, Math.min(Math.max(1.0, width - 12.0) / effectiveWidth, Math.max(1.0, height - 12.0) / effectiveHeight));
        return (float) clamp(fitScale, 12.0, maxScale);
    }

    /**
     * Maps any angle into [−180, 180). For example, 190 becomes −170, and −190 (Java's % keeps the
     * sign) becomes 170.
     */
    private static double wrapDegrees(double value) {
        double wrapped = value % 360.0;
        return wrapped >= 180.0 ? wrapped - 360.0 : wrapped < -180.0 ? wrapped + 360.0 : wrapped;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
