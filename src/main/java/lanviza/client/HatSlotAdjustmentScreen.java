package lanviza.client;

import com.mojang.blaze3d.platform.InputConstants;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import io.wispforest.accessories.Accessories;
import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import lanviza.HatAdjustmentClipboardCodec;
import lanviza.HatSlotAdjustmentSet;
import lanviza.HatStandAdjustmentStorage;
import lanviza.HatStandSupport;
import lanviza.skinfix.HatStandMimicPayload;

public final class HatSlotAdjustmentScreen extends Screen {
    /**
     * Hover delay that addTooltip gives every control's tooltip, so a tooltip appears only after
     * the pointer rests on the widget for half a second.
     */
    private static final Duration TOOLTIP_DELAY = Duration.ofMillis(500L);

    /**
     * Degrees of preview rotation per virtual pixel of drag; because mouseDragged negates the
     * deltas, dragging 10 px to the right changes the yaw by -7.5 degrees.
     */
    private static final double PREVIEW_DRAG_SENSITIVITY = 0.75D;
    /**
     * Time constant of the exponential smoothing in updateMouseLookRotation: after 0.18 s of
     * steady pointer position the mouse-look angle has covered about 63% of the way to its target.
     */
    private static final double PREVIEW_MOUSE_LOOK_SMOOTHING_SECONDS = 0.18D;
    /**
     * Virtual-pixel distance used as the adjacent side of the mouse-look arctangent; a pointer 62
     * px from the preview centre gives atan(1) = 45 degrees before the limits below apply.
     */
    private static final double PREVIEW_MOUSE_LOOK_DISTANCE_SCALE = 62.0D;
    /**
     * Mouse-look target angles are clamped to these limits, so the model turns at most 40 degrees
     * sideways and 25 degrees up or down however far the pointer moves.
     */
    private static final double PREVIEW_MOUSE_LOOK_MAX_YAW = 40.0D;
    private static final double PREVIEW_MOUSE_LOOK_MAX_PITCH = 25.0D;
    /**
     * Per-second decay rate of flick momentum: velocity is multiplied by exp(-6 t), so one second
     * of coasting leaves about 0.25% of the starting speed.
     */
    private static final double PREVIEW_MOMENTUM_DAMPING = 6.0D;
    /**
     * Speed in degrees per second below which a momentum axis is zeroed, and below which a drag
     * release starts no coasting at all.
     */
    private static final double PREVIEW_MOMENTUM_STOP_SPEED = 1.0D;
    /**
     * Cap in degrees per second on each sampled drag velocity, so a move that lands in a 1 ms
     * sampling interval cannot fling the preview at an extreme speed.
     */
    private static final double PREVIEW_MAX_FLICK_SPEED = 720.0D;
    private static final long AUTO_ROTATE_RESUME_DELAY_MILLIS = 6000L;

    /**
     * Screen that onClose returns to.
     */
    private final Screen parent;
    /**
     * Hat display whose adjustments are edited, or null when the screen edits the local player's
     * own slot settings in HatSlotAdjustmentConfig; most methods branch on this.
     */
    private final HatDisplay stand;
    /**
     * Working adjustment set for the stand's three slots; when stand is null it is a fresh default
     * set, and every method that reads it checks stand first.
     */
    private final HatSlotAdjustmentSet standAdjustments;
    /**
     * Slot index 0 to 2 that the sliders, reset-current, particles, share and mimic-target actions
     * apply to; only the slot selector buttons change it.
     */
    private int selectedSlot;
    /**
     * Preview rectangle in virtual canvas coordinates, recomputed by every rebuildControls;
     * isInsidePreview treats the right and bottom edges as exclusive.
     */
    private int previewLeft;
    private int previewTop;
    private int previewRight;
    private int previewBottom;
    private int titleY = 18;

    /**
     * Vertical band in which controls may show; addControl hides any widget that does not fit
     * wholly inside it, and the scrollbar track spans exactly this band.
     */
    private int controlViewportTop;
    private int controlViewportBottom;
    /**
     * Pixels the control column is scrolled, kept within 0..controlScrollMax; rebuildControls
     * subtracts it from every control's y instead of translating at render time, so changing it
     * requires a rebuild.
     */
    private int controlScrollOffset;
    private int controlScrollMax;

    private int slotHeadingLeft;
    private int slotHeadingY;
    private int slotHeadingWidth;
    private int sliderHeadingLeft;
    private int sliderHeadingY;
    private int sliderHeadingWidth;
    /**
     * True when the content is taller than the viewport; it turns on the scissor around the panel
     * backgrounds and the drawing of the scrollbar.
     */
    private boolean scrollingControls;

    /**
     * Placeholder until the constructor loads the stored preview mode.
     */
    private PreviewMode previewMode = PreviewMode.MANUAL_ROTATE;
    /**
     * Set by a left click inside a draggable preview and cleared on release or mode change; while
     * it is true updatePreviewMotion leaves the rotation to mouseDragged.
     */
    private boolean draggingPreview;
    private boolean previewMomentumActive;
    /**
     * Timestamp of the last updatePreviewMotion step; zero means no step has run yet, so the first
     * call only records the time.
     */
    private long lastPreviewUpdateMillis;
    /**
     * Time of the previous drag sample; it is the interval for velocity sampling and, on release,
     * the start of the idle period whose length damps the velocity.
     */
    private long lastPreviewDragSampleMillis;
    /**
     * Zero means auto rotation runs, Long.MAX_VALUE means it is paused while the preview is held,
     * and any other value is the instant at which it starts again.
     */
    private long autoRotateResumeAtMillis;
    /**
     * Momentum in degrees per second; the X component drives pitch and the Y component drives yaw,
     * matching the rotation field pairs.
     */
    private double previewVelocityX;
    private double previewVelocityY;
    /**
     * Smoothed pitch and yaw for MOUSE_LOOK, kept apart from the drag rotations and reset to zero
     * whenever the preview mode changes.
     */
    private double mouseLookRotationX;
    private double mouseLookRotationY;
    private long lastMouseLookUpdateMillis;
    /**
     * Manual and auto modes keep separate pitch/yaw pairs, picked by currentPreviewRotationX/Y and
     * setPreviewRotation, so each mode returns to its own angle after switching.
     */
    private double manualPreviewRotationX;
    private double manualPreviewRotationY;
    private double autoPreviewRotationX;
    private double autoPreviewRotationY;
    /**
     * AUTO always targets zoom 1.0; MANUAL targets the factor stored in the config.
     */
    private ZoomMode previewZoomMode = ZoomMode.AUTO;
    /**
     * currentPreviewZoom is the animated value used for drawing and eases toward targetPreviewZoom
     * in updatePreviewZoomMotion.
     */
    private double currentPreviewZoom = 1.0D;
    private double targetPreviewZoom = 1.0D;
    /**
     * Zero means the zoom animation has not run yet, so its first step only records the time.
     */
    private long lastPreviewZoomUpdateMillis;
    /**
     * Kept so updatePreviewZoomModeButton can relabel the button without a rebuild; each rebuild
     * replaces it with the new button.
     */
    private Button previewZoomModeButton;
    private final List<NumericValueBox> numericValueBoxes = new ArrayList<>();
    /**
     * Panel rectangles collected during rebuildControls and painted by renderEditorChrome each
     * frame, beneath the widgets.
     */
    private final List<PanelBounds> panelBounds = new ArrayList<>();
    /**
     * Editor rectangle in virtual coordinates; the slot selectors, panels and Done button are
     * placed from these edges.
     */
    private int editorLeft;
    private int editorTop;
    private int editorRight;
    private int editorBottom;
    private boolean wideEditor;
    /**
     * 2 is the roomiest layout and 0 the tightest; chooseLayoutDensity sets it and it selects the
     * header, row and gap sizes below.
     */
    private int layoutDensity = 2;
    private int editorHeaderHeight = 24;
    /**
     * Density-2 defaults; rebuildControls overwrites these sizes on every pass according to the
     * chosen density.
     */
    private int panelHeaderHeight = 20;
    private int rowHeight = 20;
    private int rowGap = 4;
    private int sectionGap = 6;
    /**
     * Number-box width shared by the whole visual grid; nonzero only while addVisualSliderGrid
     * runs, which resets it in a finally block.
     */
    private int visualNumericInputWidth;
    /**
     * True only while addVisualSliderGrid lays out the tightest density, telling addCompactSlider
     * to take its widths from HatAdjustmentLayoutMetrics.
     */
    private boolean compactVisualGrid;
    /**
     * Slider edits exist that have not yet had a persisting send; cleared by flushContinuousSync,
     * saveAndSync and a stand reload.
     */
    private boolean continuousSyncDirty;
    /**
     * A slider edit exists that has not been sent at all; tick sends it and clears this flag,
     * leaving the dirty flag for the release.
     */
    private boolean continuousSyncPending;
    /**
     * Ticks left until a second reload of the stand's stored adjustments after refreshMimicState;
     * while nonzero, render stops writing local edits into storage.
     */
    private int mimicRefreshTicks;
    /**
     * Factor from virtual canvas pixels to GUI-scaled pixels: render scales the pose by it, and
     * toVirtual divides incoming mouse values by it.
     */
    private double virtualScale = 1.0D;
    private int nativeWidth;
    private int nativeHeight;

    /**
     * Opens the editor for the player's own slots.
     */
    public HatSlotAdjustmentScreen(Screen parent) {
        this(parent, null);
    }

    /**
     * Loads the preview mode and zoom mode from the config, falling back through fromConfigValue
     * when the stored names are missing or unknown.
     */
    public HatSlotAdjustmentScreen(Screen parent, HatDisplay stand) {
        super(Component.translatable("screen.simplehats_on_hats.hat_slot_adjustments"));
        this.parent = parent;
        this.stand = stand;
        this.standAdjustments = stand == null ? new HatSlotAdjustmentSet() : HatStandAdjustmentStorage.get(stand);
        this.previewMode = PreviewMode.fromConfigValue(HatSlotAdjustmentConfig.previewMode());
        this.previewZoomMode = ZoomMode.fromConfigValue(HatSlotAdjustmentConfig.previewZoomMode());
        // Starting the animated zoom equal to its target means the preview opens at its final size
        // with no zoom animation.
        this.targetPreviewZoom = previewZoomMode == ZoomMode.AUTO ? 1.0D : HatSlotAdjustmentConfig.previewZoomFactor();
        this.currentPreviewZoom = targetPreviewZoom;
    }

    /**
     * Reloads the stand's stored adjustments now, schedules a second reload two ticks later in
     * tick, and rebuilds so sliders and number boxes show the reloaded values.
     */
    public void refreshMimicState() {
        refreshAuthoritativeStandAdjustments();
        this.mimicRefreshTicks = 2;
        rebuildControls();
    }

    private void refreshAuthoritativeStandAdjustments() {
        if (stand != null) {
            // Overwrites the local edits with the stored values and drops any pending slider sync,
            // so those older edits are not sent again after the reload.
            standAdjustments.copyFrom(HatStandAdjustmentStorage.get(stand));
            continuousSyncDirty = false;
            continuousSyncPending = false;
        }
    }

    @Override
    protected void init() {
        // The canvas must be measured first because the layout reads this.width and this.height,
        // which updateVirtualCanvas replaces with virtual sizes; init runs on open and on every
        // resize.
        updateVirtualCanvas();
        rebuildControls();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // Because pending is a flag rather than a queue, many slider moves within one tick produce
        // a single non-persisting send; the dirty flag stays set so the mouse release still does a
        // persisting send.
        if (continuousSyncPending) {
            continuousSyncPending = false;
            sendCurrentAdjustments(false);
        }
        // The counter only decrements while positive and the reload fires on the tick it reaches
        // zero; refreshMimicState sets 2, so the reload runs on the second tick after it.
        if (mimicRefreshTicks > 0 && --mimicRefreshTicks == 0) {
            refreshAuthoritativeStandAdjustments();
            rebuildControls();
        }
    }

    @Override
    public void onClose() {
        // Saves and syncs before restoring the parent, so leaving through Done, the open key or
        // Escape handled by the base screen keeps the edits.
        saveAndSync();
        Minecraft.getInstance().setScreen(this.parent);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Writes the edited stand adjustments into storage every frame, so the stand renders them
        // in the preview before the server confirms; not while a mimic reload is pending, so a
        // server update that arrives meanwhile is what the reload reads.
        if (mimicRefreshTicks == 0) {
            applyLocalStandPreview();
        }
        // Mouse positions arrive in GUI-scaled pixels; converting them keeps widget hover tests in
        // the same virtual space as the widget bounds.
        int virtualMouseX = (int) Math.floor(toVirtual(mouseX));
        int virtualMouseY = (int) Math.floor(toVirtual(mouseY));

        // Everything, widgets included, is drawn in virtual coordinates scaled up by virtualScale;
        // the pop sits in finally so an exception does not leave the pose stack unbalanced.
        graphics.pose().pushPose();
        graphics.pose().scale((float) virtualScale, (float) virtualScale, 1.0F);
        try {
            graphics.fill(0, 0, this.width, this.height, 0xAA140E0A);
            renderPlayerPreview(graphics, virtualMouseX, virtualMouseY);
            if (scrollingControls) {
                // Only the panel backgrounds are clipped to the viewport while scrolling; widgets
                // are not clipped here but hidden by addControl when partly out of view.
                graphics.enableScissor(scissorStart(editorLeft), scissorStart(controlViewportTop), scissorEnd(editorRight), scissorEnd(controlViewportBottom));
            }
            renderEditorChrome(graphics);
            if (scrollingControls) {
                graphics.disableScissor();
            }
            // Drawn after the scissor is released because the scrollbar sits at the screen's right
            // edge, outside the editor rectangle.
            renderControlScrollbar(graphics);
            super.render(graphics, virtualMouseX, virtualMouseY, partialTick);
            // Drawn last so messages overlay the widgets; it receives the virtual width because
            // the pose is still scaled.
            ClientFeedbackOverlay.render(graphics, this.width);
        } finally {
            graphics.pose().popPose();
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While a number box has focus, Enter and keypad Enter commit its text and Escape discards
        // it; both clear focus and consume the key, so Escape here does not close the screen, and
        // every other key goes to super so the open key and page shortcuts cannot fire mid-edit.
        if (this.getFocused() instanceof NumericValueBox valueBox) {
            if (keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER) {
                valueBox.commit();
                this.setFocused(null);
                return true;
            }
            if (keyCode == InputConstants.KEY_ESCAPE) {
                // cancelEdit must run before the screen drops focus: it unfocuses the box under
                // its cancelling flag, so the following setFocused(null) finds the box already
                // unfocused and commits nothing.
                valueBox.cancelEdit();
                this.setFocused(null);
                return true;
            }
            return super.keyPressed(keyCode, scanCode, modifiers);
        }
        // The open key closes the screen only when claimOpenShortcut agrees, but the key is
        // consumed either way so it reaches nothing else.
        if (ClientRegistration.matchesOpenKey(keyCode, scanCode)) {
            if (ClientRegistration.claimOpenShortcut()) {
                this.onClose();
            }
            return true;
        }
        // Page shortcuts save and sync before navigating because this path does not go through
        // onClose.
        CompanionNavigation.MenuPage shortcut = CompanionNavigation.keyboardShortcut(keyCode, scanCode);
        if (shortcut != CompanionNavigation.MenuPage.NONE) {
            saveAndSync();
            if (shortcut == CompanionNavigation.MenuPage.PRESETS) {
                CompanionNavigation.openPresets();
            } else {
                CompanionNavigation.openCatalogue();
            }
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Coordinates are converted before the preview and viewport tests, which use virtual
        // bounds.
        mouseX = toVirtual(mouseX);
        mouseY = toVirtual(mouseY);
        // Each wheel event over the preview changes zoom by exactly one 0.10 step, whatever the
        // scroll magnitude.
        if (scrollY != 0.0D && isInsidePreview(mouseX, mouseY)) {
            adjustPreviewZoom(scrollY > 0.0D ? 1 : -1);
            return true;
        }
        if (scrollingControls && mouseY >= controlViewportTop && mouseY <= controlViewportBottom) {
            // Each scroll unit moves 18 virtual px and wheel-up reduces the offset: offset 30 with
            // scrollY 1 becomes 12; at offset 0 a further wheel-up leaves it unchanged and the
            // event falls through to super.
            int nextOffset = (int) HatSlotAdjustmentConfig.clamp(controlScrollOffset - scrollY * 18.0D, 0.0D, controlScrollMax);
            if (nextOffset != controlScrollOffset) {
                controlScrollOffset = nextOffset;
                // Control positions include the offset, so they must be recreated to move.
                rebuildControls();
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Mouse-button shortcuts are skipped while a number box has focus, so the click that moves
        // focus away (and commits the box) cannot also close the screen or navigate.
        if (!(this.getFocused() instanceof NumericValueBox valueBox && valueBox.isFocused())) {
            if (ClientRegistration.matchesOpenMouse(button)) {
                if (ClientRegistration.claimOpenShortcut()) {
                    this.onClose();
                }
                return true;
            }
            CompanionNavigation.MenuPage shortcut = CompanionNavigation.mouseShortcut(button);
            if (shortcut != CompanionNavigation.MenuPage.NONE) {
                saveAndSync();
                if (shortcut == CompanionNavigation.MenuPage.PRESETS) {
                    CompanionNavigation.openPresets();
                } else {
                    CompanionNavigation.openCatalogue();
                }
                return true;
            }
        }
        // Converted before super so widget hit tests compare against virtual bounds.
        mouseX = toVirtual(mouseX);
        mouseY = toVirtual(mouseY);
        // Widgets are offered the click first, so the zoom buttons drawn over the preview take it
        // instead of starting a drag.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        // Only MANUAL_ROTATE and AUTO_ROTATE are draggable; in MOUSE_LOOK a click in the preview
        // is not consumed.
        if (button == 0 && previewMode.draggable && isInsidePreview(mouseX, mouseY)) {
            long now = Util.getMillis();
            // Advances any momentum or auto rotation up to the click before momentum is cleared,
            // so the model stays at the angle the user sees.
            updatePreviewMotion(now);
            draggingPreview = true;
            previewMomentumActive = false;
            previewVelocityX = 0.0D;
            previewVelocityY = 0.0D;
            lastPreviewDragSampleMillis = now;
            lastPreviewUpdateMillis = now;
            if (previewMode == PreviewMode.AUTO_ROTATE) {
                // Auto rotation stays paused for the whole hold; mouseReleased or momentum ending
                // later sets the actual resume time.
                autoRotateResumeAtMillis = Long.MAX_VALUE;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag deltas are converted like positions, so sensitivity is per virtual pixel at any GUI
        // scale.
        mouseX = toVirtual(mouseX);
        mouseY = toVirtual(mouseY);
        dragX = toVirtual(dragX);
        dragY = toVirtual(dragY);
        if (button == 0 && draggingPreview) {
            long now = Util.getMillis();
            // Horizontal drag turns the yaw and vertical drag turns the pitch, both with the sign
            // reversed.
            double deltaYaw = -dragX * PREVIEW_DRAG_SENSITIVITY;
            double deltaPitch = -dragY * PREVIEW_DRAG_SENSITIVITY;
            // Pitch is clamped to plus or minus 90 so the model cannot flip over the top, while
            // yaw wraps into [-180, 180) and can spin freely.
            setPreviewRotation(
                    HatSlotAdjustmentConfig.clamp(currentPreviewRotationX() + deltaPitch, -90.0D, 90.0D),
                    wrapDegrees(currentPreviewRotationY() + deltaYaw)
            );
            // The interval is floored at 1 ms so two events with the same timestamp do not divide
            // by zero; a 7.5 degree move over 16 ms samples 468.75 degrees per second.
            double elapsedSeconds = Math.max(0.001D, (now - lastPreviewDragSampleMillis) / 1000.0D);
            double sampledVelocityX = HatSlotAdjustmentConfig.clamp(deltaPitch / elapsedSeconds, -PREVIEW_MAX_FLICK_SPEED, PREVIEW_MAX_FLICK_SPEED);
            double sampledVelocityY = HatSlotAdjustmentConfig.clamp(deltaYaw / elapsedSeconds, -PREVIEW_MAX_FLICK_SPEED, PREVIEW_MAX_FLICK_SPEED);
            // Each new sample gets 65% weight and the previous velocity 35%, which smooths jitter
            // but follows direction changes; starting from rest, a 468.75 deg/s sample gives
            // 304.7.
            previewVelocityX = previewVelocityX * 0.35D + sampledVelocityX * 0.65D;
            previewVelocityY = previewVelocityY * 0.35D + sampledVelocityY * 0.65D;
            lastPreviewDragSampleMillis = now;
            lastPreviewUpdateMillis = now;
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        mouseX = toVirtual(mouseX);
        mouseY = toVirtual(mouseY);
        if (button == 0) {
            // Any left release may end a slider drag, so pending slider edits get their persisting
            // send here even when the release is nowhere near the preview.
            flushContinuousSync();
        }
        if (button == 0 && draggingPreview) {
            long now = Util.getMillis();
            draggingPreview = false;
            // Velocity decays for the time the pointer was held still before release: holding 0.5
            // s multiplies it by exp(-3), about 0.05, so 300 deg/s becomes about 15 and a stopped
            // drag does not fling.
            double idleSeconds = Math.max(0.0D, (now - lastPreviewDragSampleMillis) / 1000.0D);
            double idleDamping = Math.exp(-PREVIEW_MOMENTUM_DAMPING * idleSeconds);
            previewVelocityX *= idleDamping;
            previewVelocityY *= idleDamping;
            // Coasting starts if either axis is still at least 1 degree per second after that
            // decay.
            previewMomentumActive = Math.abs(previewVelocityX) >= PREVIEW_MOMENTUM_STOP_SPEED
                    || Math.abs(previewVelocityY) >= PREVIEW_MOMENTUM_STOP_SPEED;
            lastPreviewUpdateMillis = now;
            if (!previewMomentumActive && previewMode == PreviewMode.AUTO_ROTATE) {
                // With no coasting, auto rotation resumes 1.5 s after release; with coasting,
                // updatePreviewMotion sets the resume time once the momentum dies out.
                autoRotateResumeAtMillis = now + 1500L;
            }
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Replaces the screen's width and height with virtual dimensions derived from the GUI-scaled
     * window size and the factor chosen by HatAdjustmentLayoutMetrics from the GUI scale option
     * and the window's actual scale.
     */
    private void updateVirtualCanvas() {
        Minecraft minecraft = Minecraft.getInstance();
        nativeWidth = minecraft.getWindow().getGuiScaledWidth();
        nativeHeight = minecraft.getWindow().getGuiScaledHeight();
        virtualScale = HatAdjustmentLayoutMetrics.virtualScaleFactor(minecraft.options.guiScale().get(), minecraft.getWindow().getGuiScale());
        this.width = HatAdjustmentLayoutMetrics.virtualDimension(nativeWidth, virtualScale);
        this.height = HatAdjustmentLayoutMetrics.virtualDimension(nativeHeight, virtualScale);
    }

    /**
     * Maps a GUI-scaled position or delta into virtual canvas units using the current factor.
     */
    private double toVirtual(double coordinate) {
        return HatAdjustmentLayoutMetrics.virtualCoordinate(coordinate, virtualScale);
    }

    /**
     * Scissor edges are converted by these helpers from virtual coordinates before being passed to
     * enableScissor.
     */
    private int scissorStart(int coordinate) {
        return HatAdjustmentLayoutMetrics.scissorStart(coordinate, virtualScale);
    }

    private int scissorEnd(int coordinate) {
        return HatAdjustmentLayoutMetrics.scissorEnd(coordinate, virtualScale);
    }

    /**
     * Tries the roomiest density first and returns the first that fits; if none fits it still
     * returns 0 and the viewport scrolls to cover the overflow.
     */
    private int chooseLayoutDensity(int contentWidth, int viewportHeight) {
        for (int density = 2; density >= 0; density--) {
            if (layoutFits(density, contentWidth, viewportHeight)) {
                return density;
            }
        }
        return 0;
    }

    /**
     * A GUI scale option value of 0 is the automatic setting; in that case the preview width comes
     * from HatAdjustmentLayoutMetrics instead of a quarter of the width.
     */
    private boolean autoGuiScale() {
        return Minecraft.getInstance().options.guiScale().get() == 0;
    }

    /**
     * The flags passed here must match what rebuildControls builds: two columns when the screen is
     * at least 360 wide and the content at least 220, a navigation row when there is no stand and
     * navigation is available, and an extra preview row in auto rotate; otherwise the chosen
     * density may not fit.
     */
    private boolean layoutFits(int density, int contentWidth, int viewportHeight) {
        return HatAdjustmentLayoutMetrics.fits(
                density,
                contentWidth,
                viewportHeight,
                this.width >= 360 && contentWidth >= 220,
                stand == null && CompanionNavigation.available(),
                previewMode == PreviewMode.AUTO_ROTATE);
    }

    private void rebuildControls() {
        // Widgets, number boxes and panel rectangles are all discarded and recreated, so no state
        // lives in the widget objects beyond one pass; values come back from the config, the stand
        // set and the screen's fields.
        clearWidgets();
        numericValueBoxes.clear();
        panelBounds.clear();

        // Margins and gaps shrink on narrow screens: under 420 px wide the margin is 5, under 480
        // the gap is 5.
        int margin = this.width < 420 ? 5 : 8;
        int gap = this.width < 480 ? 5 : 7;
        boolean autoGuiScale = autoGuiScale();
        editorHeaderHeight = 0;

        // The preview sits left of the editor once the canvas is at least 360 by 170; otherwise it
        // sits above.
        boolean sideBySide = this.width >= 360 && this.height >= 170;
        wideEditor = this.width >= 700 && this.height >= 340;
        if (sideBySide) {
            // Without automatic GUI scale the preview takes a quarter of the width within
            // 110..260: width 600 gives 150, width 1200 gives 260.
            int previewWidth = autoGuiScale
                    ? HatAdjustmentLayoutMetrics.autoPreviewWidth(this.width)
                    : Math.max(110, Math.min(260, this.width / 4));
            previewLeft = margin;
            previewTop = margin;
            previewRight = previewLeft + previewWidth;
            previewBottom = this.height - margin;
            editorLeft = previewRight + gap;
            editorTop = margin;
            editorRight = this.width - margin;
            editorBottom = this.height - margin;
        } else {
            previewLeft = margin;
            previewTop = margin;
            previewRight = this.width - margin;
            // Stacked preview height is at most a third of the screen while leaving 170 px for the
            // editor, with a floor of 72: height 300 gives min(100, 130) = 100.
            previewBottom = Math.min(this.height / 3, Math.max(72, this.height - 170));
            // When that leaves 30 px or less, the bottom is recomputed from a 54 px preview capped
            // 80 px above the screen bottom: height 100 gives 33, which is too small, then min(20,
            // 59) = 20.
            if (previewBottom <= previewTop + 30) {
                previewBottom = Math.min(this.height - 80, previewTop + 54);
            }
            editorLeft = margin;
            editorTop = previewBottom + gap;
            editorRight = this.width - margin;
            editorBottom = this.height - margin;
        }

        // Kept at least 1 so the divisions for button and column widths below never get zero or
        // negative widths.
        int panelWidth = Math.max(1, editorRight - editorLeft);
        // The viewport top stays inside the screen and the bottom at least one pixel below it, so
        // the viewport height is always positive.
        controlViewportTop = Math.min(editorTop, Math.max(0, this.height - 1));
        controlViewportBottom = Math.max(controlViewportTop + 1, editorBottom);
        // Density is picked from the viewport size before any row sizes are set, since every size
        // below depends on it.
        layoutDensity = chooseLayoutDensity(panelWidth, controlViewportBottom - controlViewportTop);
        // Density 2 gives header 20, row 22, gap 5, section 6; density 1 gives 14, 16, 3, 3;
        // density 0 gives 9, 12, 1, 1.
        panelHeaderHeight = layoutDensity >= 2 ? 20 : layoutDensity == 1 ? 14 : 9;
        rowHeight = layoutDensity >= 2 ? 22 : layoutDensity == 1 ? 16 : 12;
        rowGap = layoutDensity >= 2 ? 5 : layoutDensity == 1 ? 3 : 1;
        sectionGap = layoutDensity >= 2 ? 6 : layoutDensity == 1 ? 3 : 1;
        // Reset so that only the measurement at the end of this pass decides whether scrolling is
        // on.
        controlScrollMax = 0;
        scrollingControls = false;
        // Zoom buttons are placed first, inside the preview, and are not subject to the scrolling
        // viewport.
        addPreviewZoomButtons();

        // Local copies shadow the fields so the layout code below reads the values just chosen.
        int rowHeight = this.rowHeight;
        int rowGap = this.rowGap;
        // Layout y starts in scrolled coordinates: every control's y has the offset subtracted,
        // and contentBottom adds it back to measure the unscrolled content height.
        int y = editorTop + (layoutDensity >= 2 ? 2 : 1) - controlScrollOffset;
        // The Catalogue and Presets row appears only when editing the player's own slots; each
        // button gets half the panel width minus the gap.
        if (stand == null && CompanionNavigation.available()) {
            int navGap = layoutDensity >= 2 ? 5 : 2;
            int navHeight = layoutDensity >= 2 ? 22 : 17;
            int navWidth = Math.max(1, (panelWidth - navGap) / 2);
            Button catalogue = Button.builder(Component.literal("Catalogue"), button -> {
                        saveAndSync();
                        CompanionNavigation.openCatalogue();
                    })
                    .bounds(editorLeft, y, navWidth, navHeight)
                    .build();
            Button presets = Button.builder(Component.literal("Presets"), button -> {
                        saveAndSync();
                        CompanionNavigation.openPresets();
                    })
                    .bounds(editorLeft + navWidth + navGap, y, navWidth, navHeight)
                    .build();
            addTooltip(catalogue, Component.translatable("tooltip.simplehats_on_hats.catalogue"));
            addTooltip(presets, Component.translatable("tooltip.simplehats_on_hats.presets"));
            addControl(catalogue);
            addControl(presets);
            y += navHeight + navGap;
        }

        // Three equal slot selector buttons share the row with two gaps between them, and their
        // height depends on density.
        int slotGap = layoutDensity >= 2 ? 4 : 2;
        int slotWidth = Math.max(1, (panelWidth - slotGap * 2) / 3);
        int slotHeight = layoutDensity >= 2 ? 27 : layoutDensity == 1 ? 21 : 15;
        for (int slotIndex = 0; slotIndex < 3; slotIndex++) {
            int index = slotIndex;
            SlotSelectorButton button = new SlotSelectorButton(index,
                    editorLeft + slotIndex * (slotWidth + slotGap),
                    y,
                    slotWidth,
                    slotHeight,
                    pressed -> {
                        // A focused number box commits to the slot it was editing before the switch.
                        this.setFocused(null);
                        this.selectedSlot = index;
                        this.controlScrollOffset = 0;
                        rebuildControls();
                    });
            // The selected slot's button is disabled, so it reads as the current slot and cannot
            // be pressed again.
            button.active = slotIndex != selectedSlot;
            addTooltip(button, Component.translatable("tooltip.simplehats_on_hats.slot", slotIndex + 1, fullSlotNameMessage(slotIndex)));
            addControl(button);
        }
        y += slotHeight + (layoutDensity >= 2 ? 8 : 4);

        // Two columns appear when the screen is at least 360 wide and the panel at least 220; the
        // left width comes from HatAdjustmentLayoutMetrics and the right column takes what
        // remains.
        boolean columns = this.width >= 360 && panelWidth >= 220;
        int columnGap = columns ? (layoutDensity >= 2 ? 6 : 3) : 0;
        int columnWidth = columns
                ? HatAdjustmentLayoutMetrics.leftColumnWidth(panelWidth, columnGap, autoGuiScale, layoutDensity == 0)
                : panelWidth;
        int rightColumnWidth = columns ? Math.max(1, panelWidth - columnGap - columnWidth) : panelWidth;
        int leftX = editorLeft;
        int rightX = leftX + columnWidth + columnGap;
        int leftTop = y;

        // Three slider rows plus header and 2 px padding: at density 2, 20 + 3 * (22 + 5) + 2 =
        // 103; the Position panel reuses this height because it also has three rows.
        int rotationHeight = panelHeaderHeight + (rowHeight + rowGap) * 3 + 2;
        addPanel(Component.literal("Rotation"), leftX, leftTop, columnWidth, rotationHeight);
        // Rotation X, Y and Z map to field indices 1, 0 and 8, span plus or minus 180, reset to 0,
        // and show two decimals with a number box.
        addSliderColumn(leftX + 3, leftTop + panelHeaderHeight, columnWidth - 6, rowHeight, rowGap,
                new CompactSliderSpec(
                        Component.literal("X"),
                        Component.translatable("screen.simplehats_on_hats.rotation_x"),
                        -180.0D, 180.0D, 0.0D,
                        () -> value(1),
                        value -> setValue(1, value),
                        2),
                new CompactSliderSpec(
                        Component.literal("Y"),
                        Component.translatable("screen.simplehats_on_hats.rotation_y"),
                        -180.0D, 180.0D, 0.0D,
                        () -> value(0),
                        value -> setValue(0, value),
                        2
                ),
                new CompactSliderSpec(
                        Component.literal("Z"),
                        Component.translatable("screen.simplehats_on_hats.rotation_z"),
                        -180.0D, 180.0D, 0.0D,
                        () -> value(8),
                        value -> setValue(8, value),
                        2
                )
        );

        int positionTop = leftTop + rotationHeight + sectionGap;
        int positionHeight = rotationHeight;
        addPanel(Component.literal("Position"), leftX, positionTop, columnWidth, positionHeight);
        // Height, forward/back and left/right map to indices 2, 3 and 4 within plus or minus 2;
        // forward/back is inverted, so its slider's left end is +2.
        addSliderColumn(leftX + 3, positionTop + panelHeaderHeight, columnWidth - 6, rowHeight, rowGap,
                new CompactSliderSpec(
                        Component.literal("H"),
                        Component.translatable("screen.simplehats_on_hats.height"),
                        -2.0D, 2.0D, 0.0D,
                        () -> value(2),
                        value -> setValue(2, value),
                        2
                ),
                new CompactSliderSpec(
                        Component.literal("B/F"),
                        Component.translatable("screen.simplehats_on_hats.forward_back"),
                        -2.0D, 2.0D, 0.0D,
                        () -> value(3),
                        value -> setValue(3, value),
                        true,
                        2
                ),
                new CompactSliderSpec(
                        Component.literal("L/R"),
                        Component.translatable("screen.simplehats_on_hats.left_right"),
                        -2.0D, 2.0D, 0.0D,
                        () -> value(4),
                        value -> setValue(4, value),
                        2
                )
        );

        int visualTop = positionTop + positionHeight + sectionGap;
        // Seven visual sliders fill a two-column grid of four rows, the last half empty: at
        // density 2 the panel is 20 + 4 * 27 + 2 = 130 high.
        int visualHeight = panelHeaderHeight + (rowHeight + rowGap) * 4 + 2;
        addPanel(Component.literal("Visuals"), leftX, visualTop, columnWidth, visualHeight);
        // Visual fields map hue 6, opacity 5, saturation 7, lightness 9, brightness 11, scale 13
        // and contrast 12; reset values come from HatSlotAdjustmentSet.defaultValue, and only
        // scale shows decimals.
        addVisualSliderGrid(leftX + 3, visualTop + panelHeaderHeight, columnWidth - 6, rowHeight, rowGap,
                new CompactSliderSpec(
                        Component.literal("Hue"),
                        Component.literal("Hue"),
                        0.0D, 360.0D, HatSlotAdjustmentSet.defaultValue(6),
                        () -> value(6),
                        value -> setValue(6, value),
                        0),
                new CompactSliderSpec(
                        Component.literal("Opacity"),
                        Component.literal("Opacity"),
                        0.0D, 100.0D, HatSlotAdjustmentSet.defaultValue(5),
                        () -> value(5),
                        value -> setValue(5, value),
                        0),
                new CompactSliderSpec(
                        Component.literal("Sat"),
                        Component.literal("Saturation"),
                        0.0D, 500.0D, HatSlotAdjustmentSet.defaultValue(7),
                        () -> value(7),
                        value -> setValue(7, value),
                        0),
                new CompactSliderSpec(
                        Component.literal("Lightness"),
                        Component.literal("Lightness / Darkness"),
                        -100.0D, 100.0D, HatSlotAdjustmentSet.defaultValue(9),
                        () -> value(9),
                        value -> setValue(9, value),
                        0),
                new CompactSliderSpec(
                        Component.literal("Brightness"),
                        Component.literal("Brightness"),
                        -100.0D, 100.0D, HatSlotAdjustmentSet.defaultValue(11),
                        () -> value(11),
                        value -> setValue(11, value),
                        0),
                new CompactSliderSpec(
                        Component.literal("Scale"),
                        Component.literal("Hat scale (0.50x to 1.25x)"),
                        0.5D, 1.25D, HatSlotAdjustmentSet.defaultValue(13),
                        () -> value(13),
                        value -> setValue(13, value),
                        2),
                new CompactSliderSpec(
                        Component.literal("Contrast"),
                        Component.literal("Contrast"),
                        -100.0D, 100.0D, HatSlotAdjustmentSet.defaultValue(12),
                        () -> value(12),
                        value -> setValue(12, value),
                        0
                )
        );

        int fullWidth = panelWidth;
        int leftBottom = visualTop + visualHeight;
        // In two columns the right stack starts level with the Rotation panel and the Done row
        // goes below whichever column is taller; in one column the stack follows the Visuals
        // panel.
        if (columns) {
            int rightBottom = addRightCategoryStack(rightX, leftTop, rightColumnWidth, rowHeight);
            y = Math.max(leftBottom, rightBottom) + sectionGap;
        } else {
            int rightBottom = addRightCategoryStack(leftX, leftBottom + sectionGap, panelWidth, rowHeight);
            y = rightBottom + sectionGap;
        }

        // Done is a quarter of the panel width clamped to 90..160 and never wider than the panel:
        // 400 gives 100 and 800 gives 160; it is right-aligned.
        int doneWidth = Math.min(fullWidth, Math.max(90, Math.min(160, fullWidth / 4)));
        int doneHeight = rowHeight + 5;
        int doneX = editorRight - doneWidth;
        Button doneButton = Button.builder(Component.translatable("gui.done"), pressed -> onClose())
                .bounds(doneX, y, doneWidth, doneHeight)
                .build();
        addTooltip(doneButton, Component.translatable("tooltip.simplehats_on_hats.done"));
        addControl(doneButton);
        // Adding the offset back gives the unscrolled content bottom plus a 4 px margin, which
        // comes out the same at every scroll offset.
        int contentBottom = y + doneHeight + 4 + controlScrollOffset;

        int viewportHeight = Math.max(1, controlViewportBottom - controlViewportTop);
        // Scroll range is the content overhang below the viewport: viewport 8..292 (284 tall) with
        // content bottom 400 gives 400 - 8 - 284 = 108.
        controlScrollMax = Math.max(0, contentBottom - controlViewportTop - viewportHeight);
        int clampedOffset = Math.min(controlScrollOffset, controlScrollMax);
        scrollingControls = controlScrollMax > 0;
        // After a resize the old offset may exceed the new range; it is clamped and the layout
        // rebuilt once, and because the content bottom does not depend on the offset the second
        // pass does not recurse again.
        if (clampedOffset != controlScrollOffset) {
            controlScrollOffset = clampedOffset;
            rebuildControls();
        }
    }

    /**
     * Stacks four panels in one column: particles, reset, mimic plus share (share alone without a
     * stand) and preview; returns the bottom of the last panel without its trailing gap.
     */
    private int addRightCategoryStack(int leftX, int y, int fullWidth, int rowHeight) {
        int categoryCount = 4;
        int categoryGap = layoutDensity >= 2 ? 5 : (layoutDensity == 1 ? 3 : 2);
        int columns = 1;
        int categoryWidth = Math.max(1, (fullWidth - (categoryGap * (columns - 1))) / columns);
        int bottomPadding = layoutDensity >= 2 ? 4 : layoutDensity == 1 ? 2 : 1;
        int innerPadding = layoutDensity >= 2 ? 3 : 2;
        int categoryBottom = y;

        for (int categoryIndex = 0; categoryIndex < categoryCount; categoryIndex++) {
            // The preview panel gains a third row for the speed slider in auto rotate, matching
            // the flag layoutFits passes.
            int rows = categoryIndex == 3 && previewMode == PreviewMode.AUTO_ROTATE ? 3 : 2;
            // At density 2, two rows give 20 + 44 + 5 + 4 = 73 and three rows give 20 + 66 + 10 +
            // 4 = 100.
            int categoryHeight = panelHeaderHeight + rowHeight * rows + rowGap * Math.max(0, rows - 1) + bottomPadding;
            int categoryColumn = categoryIndex % columns;
            int categoryRow = categoryIndex / columns;
            int categoryX = leftX + categoryColumn * (categoryWidth + categoryGap);
            int categoryY = categoryBottom;
            int controlWidth = Math.max(1, categoryWidth - innerPadding * 2);

            if (categoryIndex == 0) {
                addPanel(Component.literal("Particles"), categoryX, categoryY, categoryWidth, categoryHeight);
                int rowY = categoryY + panelHeaderHeight;
                Button particlesButton = Button.builder(
                                compactParticlesMessage(particlesEnabledForSelectedSlot()),
                                button -> {
                                    // The toggle is persisted immediately and the controls rebuilt
                                    // so the label shows the new state.
                                    setParticlesEnabledForSelectedSlot(!particlesEnabledForSelectedSlot());
                                    saveAndSync();
                                    rebuildControls();
                                })
                        .bounds(categoryX + innerPadding, rowY, controlWidth, rowHeight)
                        .build();
                addTooltip(particlesButton, Component.translatable("tooltip.simplehats_on_hats.particles", selectedSlot + 1));
                addControl(particlesButton);
                // The rate slider uses the short spec form: no number box, whole numbers, and the
                // label itself shows the value as a percentage.
                addCompactSlider(categoryX + innerPadding, rowY + rowHeight + rowGap, controlWidth, rowHeight,
                        new CompactSliderSpec(
                                Component.literal("Rate"),
                                Component.literal("Particle Spawn Rate"),
                                1.0D, 100.0D, HatSlotAdjustmentSet.defaultValue(10),
                                () -> value(10),
                                value -> setValue(10, value)
                        ));
            } else if (categoryIndex == 1) {
                addPanel(Component.literal("Reset"), categoryX, categoryY, categoryWidth, categoryHeight);
                int rowY = categoryY + panelHeaderHeight;
                Button resetCurrentButton = Button.builder(
                                fitCategoryLabel(
                                        Component.translatable("screen.simplehats_on_hats.reset_current_hat"),
                                        Component.literal("Current Hat"),
                                        controlWidth),
                                button -> {
                                    // Resets the slot selected at press time, then rebuilds so
                                    // every slider shows the defaults.
                                    resetSlot(selectedSlot);
                                    rebuildControls();
                                })
                        .bounds(categoryX + innerPadding, rowY, controlWidth, rowHeight)
                        .build();
                addTooltip(resetCurrentButton, Component.translatable("tooltip.simplehats_on_hats.reset_one", selectedSlot + 1));
                addControl(resetCurrentButton);
                Button resetAllButton = Button.builder(
                                fitCategoryLabel(
                                        Component.translatable("screen.simplehats_on_hats.reset_all_hats"),
                                        Component.literal("All Hat Slots"),
                                        controlWidth),
                                button -> {
                                    resetAll();
                                    rebuildControls();
                                })
                        .bounds(categoryX + innerPadding, rowY + rowHeight + rowGap, controlWidth, rowHeight)
                        .build();
                addTooltip(resetAllButton, Component.translatable("tooltip.simplehats_on_hats.reset_all"));
                addControl(resetAllButton);
            } else if (categoryIndex == 2 && stand != null) {
                // The mimic part gets the width HatAdjustmentLayoutMetrics chooses and share takes
                // the rest; an untitled panel fills the gap strip so the pair is drawn as one
                // block.
                int pairGap = Math.max(1, categoryGap);
                int matchWidth = HatAdjustmentLayoutMetrics.mimicPanelWidth(categoryWidth, pairGap);
                int shareWidth = Math.max(1, categoryWidth - pairGap - matchWidth);
                int shareX = categoryX + matchWidth + pairGap;
                int matchControlWidth = Math.max(1, matchWidth - innerPadding * 2);
                int shareControlWidth = Math.max(1, shareWidth - innerPadding * 2);
                // The long title is used only when it fits with 8 px of padding.
                Component mimicTitle = font.width("Mimic Player") + 8 <= matchWidth
                        ? Component.literal("Mimic Player")
                        : Component.literal("Mimic");
                addPanel(mimicTitle, categoryX, categoryY, matchWidth, categoryHeight);
                addPanel(Component.empty(), categoryX + matchWidth, categoryY, pairGap, categoryHeight);
                addPanel(Component.literal("Share"), shareX, categoryY, shareWidth, categoryHeight);
                int rowY = categoryY + panelHeaderHeight;
                int mimicGap = Math.max(1, rowGap);
                int mimicButtonWidth = HatAdjustmentLayoutMetrics.mimicButtonWidth(matchControlWidth, mimicGap);
                int mimicButtonsWidth = HatAdjustmentLayoutMetrics.mimicButtonsWidth(matchControlWidth, mimicGap);
                // The three number buttons are centred inside the mimic panel's inner width.
                int mimicX = categoryX + innerPadding + Math.max(0, (matchControlWidth - mimicButtonsWidth) / 2);
                for (int sourceSlot = 0; sourceSlot < 3; sourceSlot++) {
                    int requestedSource = sourceSlot;
                    Button matchSlotButton = new PlayerHatButton(
                            sourceSlot,
                            mimicX + sourceSlot * (mimicButtonWidth + mimicGap),
                            rowY,
                            mimicButtonWidth,
                            rowHeight,
                            pressed -> requestPlayerSlotToStand(requestedSource));
                    addTooltip(matchSlotButton, Component.translatable("tooltip.simplehats_on_hats.mimic_one", sourceSlot + 1));
                    addControl(matchSlotButton);
                }
                // Requests all slots at once through requestAllPlayerSlotsToStand.
                Button matchAllButton = Button.builder(Component.literal("All Hats"),
                                button -> requestAllPlayerSlotsToStand())
                        .bounds(categoryX + innerPadding, rowY + rowHeight + rowGap, matchControlWidth, rowHeight)
                        .build();
                addTooltip(matchAllButton, Component.translatable("tooltip.simplehats_on_hats.mimic_all"));
                addControl(matchAllButton);
                Button copyButton = Button.builder(
                                fitCategoryLabel(Component.literal("Copy to Clipboard"), Component.literal("Copy"), shareControlWidth),
                                button -> copySelectedSlotToClipboard())
                        .bounds(shareX + innerPadding, rowY, shareControlWidth, rowHeight)
                        .build();
                Button pasteButton = Button.builder(
                                fitCategoryLabel(Component.literal("Paste from Clipboard"), Component.literal("Paste"), shareControlWidth),
                                button -> {
                                    pasteSelectedSlotFromClipboard();
                                    rebuildControls();
                                })
                        .bounds(shareX + innerPadding, rowY + rowHeight + rowGap, shareControlWidth, rowHeight)
                        .build();
                addTooltip(copyButton, Component.translatable("tooltip.simplehats_on_hats.copy"));
                addTooltip(pasteButton, Component.translatable("tooltip.simplehats_on_hats.paste"));
                addControl(copyButton);
                addControl(pasteButton);
            } else if (categoryIndex == 2) {
                addPanel(Component.literal("Share"), categoryX, categoryY, categoryWidth, categoryHeight);
                int rowY = categoryY + panelHeaderHeight;
                Button copyButton = Button.builder(
                                fitCategoryLabel(Component.literal("Copy to Clipboard"), Component.literal("Copy"), controlWidth),
                                button -> copySelectedSlotToClipboard())
                        .bounds(categoryX + innerPadding, rowY, controlWidth, rowHeight)
                        .build();
                Button pasteButton = Button.builder(
                                fitCategoryLabel(Component.literal("Paste from Clipboard"), Component.literal("Paste"), controlWidth),
                                button -> {
                                    pasteSelectedSlotFromClipboard();
                                    rebuildControls();
                                })
                        .bounds(categoryX + innerPadding, rowY + rowHeight + rowGap, controlWidth, rowHeight)
                        .build();
                addTooltip(copyButton, Component.translatable("tooltip.simplehats_on_hats.copy"));
                addTooltip(pasteButton, Component.translatable("tooltip.simplehats_on_hats.paste"));
                addControl(copyButton);
                addControl(pasteButton);
            } else {
                addPanel(Component.literal("Preview"), categoryX, categoryY, categoryWidth, categoryHeight);
                int rowY = categoryY + panelHeaderHeight;
                Button previewModeButton = Button.builder(
                                fitCategoryLabel(previewModeMessage(previewMode), Component.literal(previewMode.label), controlWidth),
                                button -> {
                                    // Motion is advanced under the old mode before switching so
                                    // the elapsed time is not applied under the new one; the mode
                                    // is then persisted, drag and momentum state cleared, and the
                                    // layout rebuilt to add or remove the speed row.
                                    long now = Util.getMillis();
                                    updatePreviewMotion(now);
                                    previewMode = previewMode.next();
                                    HatSlotAdjustmentConfig.setPreviewMode(previewMode.name());
                                    cancelPreviewInteraction(now);
                                    rebuildControls();
                                })
                        .bounds(categoryX + innerPadding, rowY, controlWidth, rowHeight)
                        .build();
                addTooltip(previewModeButton, Component.translatable("tooltip.simplehats_on_hats.preview_rotation"));
                addControl(previewModeButton);
                // Stored in the field so zoom mode changes from the scroll wheel or zoom buttons
                // can relabel it without a rebuild.
                previewZoomModeButton = Button.builder(
                                fitCategoryLabel(zoomModeMessage(previewZoomMode), Component.literal(previewZoomMode.label), controlWidth),
                                button -> togglePreviewZoomMode())
                        .bounds(categoryX + innerPadding, rowY + rowHeight + rowGap, controlWidth, rowHeight)
                        .build();
                addTooltip(previewZoomModeButton, Component.translatable("tooltip.simplehats_on_hats.preview_zoom"));
                addControl(previewZoomModeButton);
                if (previewMode == PreviewMode.AUTO_ROTATE) {
                    AutoRotateSpeedSlider autoRotateSlider = new AutoRotateSpeedSlider(
                            categoryX + innerPadding,
                            rowY + (rowHeight + rowGap) * 2,
                            controlWidth,
                            rowHeight);
                    addTooltip(autoRotateSlider, Component.translatable("tooltip.simplehats_on_hats.auto_rotate"));
                    addControl(autoRotateSlider);
                }
            }
            // Each panel starts one section gap below the previous one.
            categoryBottom = categoryY + categoryHeight + sectionGap;
        }
        return categoryBottom - sectionGap;
    }

    /**
     * Uses the full label only when its text width plus 8 px of button padding fits; otherwise the
     * short one, such as "Copy" for "Copy to Clipboard".
     */
    private Component fitCategoryLabel(Component fullLabel, Component compactLabel, int availableWidth) {
        return font.width(fullLabel) + 8 <= availableWidth ? fullLabel : compactLabel;
    }

    private int addUltraCompactLowerControls(int leftX, int y, int fullWidth, int rowHeight) {
        int panelPadding = 2;
        int particleHeight = panelHeaderHeight + rowHeight + panelPadding;
        addPanel(Component.literal("Particles"), leftX, y, fullWidth, particleHeight);
        int rowY = y + panelHeaderHeight;
        int particleButtonWidth = Math.max(46, Math.min(88, (fullWidth - 3) / 3));
        Button particlesButton = Button.builder(
                        compactParticlesMessage(particlesEnabledForSelectedSlot()),
                        button -> {
                            setParticlesEnabledForSelectedSlot(!particlesEnabledForSelectedSlot());
                            saveAndSync();
                            rebuildControls();
                        })
                .bounds(leftX + 2, rowY, particleButtonWidth, rowHeight)
                .build();
        addTooltip(particlesButton, Component.translatable("tooltip.simplehats_on_hats.particles", selectedSlot + 1));
        addControl(particlesButton);
        addCompactSlider(
                leftX + particleButtonWidth + 3,
                rowY,
                Math.max(60, fullWidth - particleButtonWidth - 5),
                rowHeight,
                new CompactSliderSpec(
                        Component.literal("Rate"),
                        Component.literal("Particle Spawn Rate"),
                        1.0D,
                        100.0D,
                        HatSlotAdjustmentSet.defaultValue(10),
                        () -> value(10),
                        value -> setValue(10, value)
                )
        );
        y += particleHeight + sectionGap;

        int actionGap = 2;
        int actionWidth = Math.max(1, (fullWidth - actionGap - 4) / 2);
        int resetHeight = panelHeaderHeight + rowHeight + panelPadding;
        addPanel(Component.literal("Reset"), leftX, y, fullWidth, resetHeight);
        rowY = y + panelHeaderHeight;
        Button resetCurrentButton = Button.builder(Component.translatable("screen.simplehats_on_hats.reset_current_hat"), button -> {
                    resetSlot(selectedSlot);
                    rebuildControls();
                })
                .bounds(leftX + 2, rowY, actionWidth, rowHeight)
                .build();
        addTooltip(resetCurrentButton, Component.translatable("tooltip.simplehats_on_hats.reset_one", selectedSlot + 1));
        addControl(resetCurrentButton);

        Button resetAllButton = Button.builder(Component.translatable("screen.simplehats_on_hats.reset_all_hats"), button -> {
                    resetAll();
                    rebuildControls();
                })
                .bounds(leftX + 2 + actionWidth + actionGap, rowY, actionWidth, rowHeight)
                .build();
        addTooltip(resetAllButton, Component.translatable("tooltip.simplehats_on_hats.reset_all"));
        addControl(resetAllButton);
        y += resetHeight + sectionGap;

        int shareHeight = panelHeaderHeight + (rowHeight + rowGap) * 2 + panelPadding;
        addPanel(Component.literal("Share"), leftX, y, fullWidth, shareHeight);
        rowY = y + panelHeaderHeight;
        Button copyShareButton = Button.builder(Component.literal("Copy to Clipboard"), button -> copySelectedSlotToClipboard())
                .bounds(leftX + 2, rowY, fullWidth - 4, rowHeight)
                .build();
        Button pasteShareButton = Button.builder(Component.literal("Paste from Clipboard"), button -> {
                    pasteSelectedSlotFromClipboard();
                    rebuildControls();
                })
                .bounds(leftX + 2, rowY + rowHeight + rowGap, fullWidth - 4, rowHeight)
                .build();
        addTooltip(copyShareButton, Component.translatable("tooltip.simplehats_on_hats.copy"));
        addTooltip(pasteShareButton, Component.translatable("tooltip.simplehats_on_hats.paste"));
        addControl(copyShareButton);
        addControl(pasteShareButton);
        y += shareHeight + sectionGap;

        if (stand != null) {
            int matchHeight = panelHeaderHeight + rowHeight * 2 + rowGap + panelPadding;
            addPanel(Component.literal("Mimic Player"), leftX, y, fullWidth, matchHeight);
            rowY = y + panelHeaderHeight;
            int mimicWidth = fullWidth - 4;
            int mimicButtonWidth = HatAdjustmentLayoutMetrics.mimicButtonWidth(mimicWidth, actionGap);
            int mimicButtonsWidth = HatAdjustmentLayoutMetrics.mimicButtonsWidth(mimicWidth, actionGap);
            int mimicX = leftX + 2 + Math.max(0, (mimicWidth - mimicButtonsWidth) / 2);
            for (int sourceSlot = 0; sourceSlot < 3; sourceSlot++) {
                int requestedSource = sourceSlot;
                Button sourceButton = new PlayerHatButton(
                        sourceSlot,
                        mimicX + sourceSlot * (mimicButtonWidth + actionGap),
                        rowY,
                        mimicButtonWidth,
                        rowHeight,
                        pressed -> requestPlayerSlotToStand(requestedSource));
                addTooltip(sourceButton, Component.translatable("tooltip.simplehats_on_hats.mimic_one", sourceSlot + 1));
                addControl(sourceButton);
            }
            Button copyAllButton = Button.builder(Component.literal("All Hats"), button -> requestAllPlayerSlotsToStand())
                    .bounds(leftX + 2, rowY + rowHeight + rowGap, mimicWidth, rowHeight)
                    .build();
            addTooltip(copyAllButton, Component.translatable("tooltip.simplehats_on_hats.mimic_all"));
            addControl(copyAllButton);
            y += matchHeight + sectionGap;
        }

        int previewGap = 2;
        int previewColumns = previewMode == PreviewMode.AUTO_ROTATE ? 3 : 2;
        int previewWidth = Math.max(1, (fullWidth - previewGap * (previewColumns - 1) - 2) / previewColumns);
        int previewHeight = panelHeaderHeight + rowHeight + panelPadding;
        addPanel(Component.literal("Preview"), leftX, y, fullWidth, previewHeight);
        rowY = y + panelHeaderHeight;
        Button previewModeButton = Button.builder(previewModeMessage(previewMode), button -> {
                    long now = Util.getMillis();
                    updatePreviewMotion(now);
                    previewMode = previewMode.next();
                    HatSlotAdjustmentConfig.setPreviewMode(previewMode.name());
                    cancelPreviewInteraction(now);
                    rebuildControls();
                })
                .bounds(leftX + 2, rowY, previewWidth, rowHeight)
                .build();
        addTooltip(previewModeButton, Component.translatable("tooltip.simplehats_on_hats.preview_rotation"));
        addControl(previewModeButton);
        previewZoomModeButton = Button.builder(zoomModeMessage(previewZoomMode), button -> togglePreviewZoomMode())
                .bounds(leftX + 2 + previewWidth + previewGap, rowY, previewWidth, rowHeight)
                .build();
        addTooltip(previewZoomModeButton, Component.translatable("tooltip.simplehats_on_hats.preview_zoom"));
        addControl(previewZoomModeButton);
        if (previewMode == PreviewMode.AUTO_ROTATE) {
            AutoRotateSpeedSlider autoRotateSlider = new AutoRotateSpeedSlider(
                    leftX + 2 + (previewWidth + previewGap) * 2,
                    rowY,
                    previewWidth,
                    rowHeight
            );
            addTooltip(autoRotateSlider, Component.translatable("tooltip.simplehats_on_hats.auto_rotate"));
            addControl(autoRotateSlider);
        }
        y += previewHeight + sectionGap;

        int doneHeight = rowHeight + panelPadding;
        addPanel(Component.empty(), leftX, y, fullWidth, doneHeight);
        Button doneButton = Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(leftX + 2, y + 1, fullWidth - 4, rowHeight)
                .build();
        addTooltip(doneButton, Component.translatable("tooltip.simplehats_on_hats.done"));
        addControl(doneButton);
        return y + doneHeight;
    }

    /**
     * Only records the rectangle; renderEditorChrome draws it every frame before super.render, so
     * panels always sit beneath the widgets placed on them.
     */
    private void addPanel(Component title, int x, int y, int width, int height) {
        panelBounds.add(new PanelBounds(x, y, width, height, title));
    }

    /**
     * Places one slider row per spec, each height plus gap below the previous.
     */
    private void addSliderColumn(
            int x,
            int y,
            int width,
            int height,
            int gap,
            CompactSliderSpec... specs) {
        int rowY = y;
        for (CompactSliderSpec spec : specs) {
            addCompactSlider(x, rowY, width, height, spec);
            rowY += height + gap;
        }
    }

    /**
     * Fills cells left to right, then top to bottom, so index 4 lands in row 2, column 0.
     */
    private void addVisualSliderGrid(
            int x,
            int y,
            int width,
            int height,
            int gap,
            CompactSliderSpec... specs) {
        // Column gap is at least 2 px, and each cell takes half of what remains.
        int columnGap = Math.max(2, gap);
        int cellWidth = Math.max(1, (width - columnGap) / 2);
        compactVisualGrid = layoutDensity == 0;
        // One shared number-box width makes every box in the grid equally wide so the columns line
        // up; the tightest density instead fixes it at 30 and lets visualControlWidths split each
        // cell.
        visualNumericInputWidth = compactVisualGrid
                ? 30
                : sharedNumericInputWidth(specs, cellWidth, Math.min(18, Math.max(14, cellWidth / 5)), 2);
        // The finally block restores both temporary fields, so sliders added afterwards, such as
        // the particle rate, get their own widths.
        try {
            for (int index = 0; index < specs.length; index++) {
                int row = index / 2;
                int column = index % 2;
                addCompactSlider(x + column * (cellWidth + columnGap), y + row * (height + gap), cellWidth, height, specs[index]);
            }
        } finally {
            visualNumericInputWidth = 0;
            compactVisualGrid = false;
        }
    }

    /**
     * Draws each recorded panel as a fill, a 1 px border and, when the title is not blank, a title
     * inset 8 px at density 2 and 4 px otherwise.
     */
    private void renderEditorChrome(GuiGraphics graphics) {
        for (PanelBounds panel : panelBounds) {
            graphics.fill(panel.x(), panel.y(), panel.x() + panel.width(), panel.y() + panel.height(), 0xE9261D17);
            drawBorder(graphics, panel.x(), panel.y(), panel.x() + panel.width(), panel.y() + panel.height(), 0xFF6E5842);
            if (!panel.title().getString().isEmpty()) {
                graphics.drawString(font, panel.title(), panel.x() + (layoutDensity == 2 ? 8 : 4), panel.y() + (layoutDensity == 2 ? 6 : 2), 0xFFD2A66F, false);
            }
        }
    }

    /**
     * Draws four 1 px strips just inside the rectangle, treating right and bottom as exclusive.
     */
    private void drawBorder(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
        graphics.fill(left, top, right, top + 1, color);
        graphics.fill(left, bottom - 1, right, bottom, color);
        graphics.fill(left, top, left + 1, bottom, color);
        graphics.fill(right - 1, top, right, bottom, color);
    }

    /**
     * Places 17 px square minus and plus buttons in the preview's top right corner, 3 px in from
     * the edge, minus to the left of plus.
     */
    private void addPreviewZoomButtons() {
        int size = 17;
        int gap = 2;
        int y = previewTop + 3;
        int plusX = previewRight - size - 3;
        int minusX = plusX - size - gap;

        Button minus = Button.builder(Component.literal("-"), button -> adjustPreviewZoom(-1))
                .bounds(minusX, y, size, size)
                .build();
        Button plus = Button.builder(Component.literal("+"), button -> adjustPreviewZoom(1))
                .bounds(plusX, y, size, size)
                .build();
        addTooltip(minus, Component.translatable("tooltip.simplehats_on_hats.zoom_out"));
        addTooltip(plus, Component.translatable("tooltip.simplehats_on_hats.zoom_in"));
        // Added directly rather than through addControl, so the viewport never hides them.
        addRenderableWidget(minus);
        addRenderableWidget(plus);
    }

    /**
     * AUTO targets 1.0 while MANUAL restores the saved factor, and the current zoom eases to the
     * new target; the mode is persisted and the clock restarted at the change.
     */
    private void togglePreviewZoomMode() {
        previewZoomMode = previewZoomMode.next();
        targetPreviewZoom = previewZoomMode == ZoomMode.AUTO ? 1.0D : HatSlotAdjustmentConfig.previewZoomFactor();
        HatSlotAdjustmentConfig.setPreviewZoomMode(previewZoomMode.name());
        updatePreviewZoomModeButton();
        lastPreviewZoomUpdateMillis = Util.getMillis();
    }

    private void adjustPreviewZoom(int direction) {
        if (direction == 0) {
            return;
        }
        // Zooming while in AUTO first switches to MANUAL, persisting and relabelling, so the step
        // starts from the current target of 1.0.
        if (previewZoomMode == ZoomMode.AUTO) {
            previewZoomMode = ZoomMode.MANUAL;
            HatSlotAdjustmentConfig.setPreviewZoomMode(previewZoomMode.name());
            updatePreviewZoomModeButton();
        }
        // Steps by 0.10, clamps to 0.50..2.50 and snaps to the 0.10 grid to shed floating error:
        // 1.0 plus one step is 1.1, and at 2.5 a further step stays 2.5.
        double next = previewZoomMode == ZoomMode.MANUAL ? targetPreviewZoom + direction * 0.10D : 1.0D;
        next = HatSlotAdjustmentConfig.clamp(next, 0.50D, 2.50D);
        next = Math.round(next / 0.10D) * 0.10D;
        targetPreviewZoom = next;
        // Each step is persisted, so MANUAL mode reopens at this zoom.
        HatSlotAdjustmentConfig.setPreviewZoomFactor(next);
        lastPreviewZoomUpdateMillis = Util.getMillis();
    }

    /**
     * The button is null until the first rebuild creates it.
     */
    private void updatePreviewZoomModeButton() {
        if (previewZoomModeButton != null) {
            previewZoomModeButton.setMessage(zoomModeMessage(previewZoomMode));
        }
    }

    /**
     * Eases toward the target at rate 12 per second with the interval capped at 0.25 s: a 16 ms
     * frame gives blend 1 - exp(-0.192), about 0.175, so 1.0 toward 1.1 moves to about 1.0175.
     */
    private void updatePreviewZoomMotion(long now) {
        // The first call only records the time, so the first blend does not use an interval
        // measured from zero.
        if (lastPreviewZoomUpdateMillis == 0L) {
            lastPreviewZoomUpdateMillis = now;
            return;
        }
        double elapsed = Math.max(0.0D, Math.min(0.25D, (now - lastPreviewZoomUpdateMillis) / 1000.0D));
        lastPreviewZoomUpdateMillis = now;
        double blend = 1.0D - Math.exp(-12.0D * elapsed);
        currentPreviewZoom += (targetPreviewZoom - currentPreviewZoom) * blend;
        // Snaps once within 0.0005 so the zoom settles exactly on the target instead of
        // approaching it forever.
        if (Math.abs(targetPreviewZoom - currentPreviewZoom) < 0.0005D) {
            currentPreviewZoom = targetPreviewZoom;
        }
    }

    private void renderSlotHeadings(GuiGraphics graphics) {
        if (slotHeadingWidth <= 0 || (scrollingControls && (slotHeadingY < controlViewportTop || slotHeadingY + 9 > controlViewportBottom))) {
            return;
        }
        int gap = 4;
        int cellWidth = (slotHeadingWidth - gap * 2) / 3;
        int cellX = slotHeadingLeft;
        for (int slotIndex = 0; slotIndex < 3; slotIndex++) {
            int width = slotIndex == 2 ? slotHeadingLeft + slotHeadingWidth - cellX : cellWidth;
            graphics.drawCenteredString(font, Component.literal("Slot " + (slotIndex + 1)), cellX + width / 2, slotHeadingY, 0xFFFFFF);
            cellX += width + gap;
        }
    }

    private void renderSliderHeadings(GuiGraphics graphics) {
        if (sliderHeadingWidth <= 0 || (scrollingControls && (sliderHeadingY < controlViewportTop || sliderHeadingY + 9 > controlViewportBottom))) {
            return;
        }
        Component[] headings = {
                Component.literal("Rotation"),
                Component.literal("Translation"),
                Component.literal("Modifiers")
        };
        int gap = 4;
        int availableWidth = sliderHeadingWidth - gap * 2;
        int baseCellWidth = availableWidth / headings.length;
        int cellX = sliderHeadingLeft;
        for (int index = 0; index < headings.length; index++) {
            int cellWidth = index == headings.length - 1 ? sliderHeadingLeft + sliderHeadingWidth - cellX : baseCellWidth;
            graphics.drawCenteredString(font, headings[index], cellX + cellWidth / 2, sliderHeadingY, 0xFFFFFF);
            cellX += cellWidth + gap;
        }
    }

    /**
     * Always draws the dark preview background and its 1 px border, then draws the stand, or the
     * player when no stand is set, unless that entity is missing or removed.
     */
    private void renderPlayerPreview(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.fill(previewLeft, previewTop, previewRight, previewBottom, 0xFF140F0B);
        graphics.fill(previewLeft, previewTop, previewRight, previewTop + 1, 0xFF6E5842);
        graphics.fill(previewLeft, previewBottom - 1, previewRight, previewBottom, 0xFF6E5842);
        graphics.fill(previewLeft, previewTop, previewLeft + 1, previewBottom, 0xFF6E5842);
        graphics.fill(previewRight - 1, previewTop, previewRight, previewBottom, 0xFF6E5842);

        Minecraft minecraft = Minecraft.getInstance();
        LivingEntity previewEntity = stand == null ? minecraft.player : stand;
        if (previewEntity == null || previewEntity.isRemoved()) {
            return;
        }

        int previewWidth = previewRight - previewLeft;
        int previewHeight = previewBottom - previewTop;
        float rotationX = 0.0F;
        float rotationY = 0.0F;
        int centerX = (previewLeft + previewRight) / 2;
        int centerY = (previewTop + previewBottom) / 2;
        // Motion and zoom advance only from here, so momentum and auto rotation progress only
        // while the screen renders.
        updatePreviewMotion(Util.getMillis());
        updatePreviewZoomMotion(Util.getMillis());
        switch (previewMode) {
            case MOUSE_LOOK -> {
                // Mouse-look angles are recomputed from the current pointer every frame,
                // independent of the drag and auto pairs.
                updateMouseLookRotation(centerX, centerY, mouseX, mouseY, Util.getMillis());
                rotationY = (float) mouseLookRotationY;
                rotationX = (float) mouseLookRotationX;
            }
            case MANUAL_ROTATE -> {
                rotationX = (float) manualPreviewRotationX;
                rotationY = (float) manualPreviewRotationY;
            }
            case AUTO_ROTATE -> {
                rotationX = (float) autoPreviewRotationX;
                rotationY = (float) autoPreviewRotationY;
            }
        }
        renderEntityPreview(graphics, previewEntity, centerX, centerY, previewWidth, previewHeight, rotationX, rotationY);
    }

    /**
     * Targets come from the arctangent of the pointer's offset over 62 px, clamped: a pointer 62
     * px left of centre gives 45 degrees, clamped to 40; 31 px above gives about 26.6, clamped to
     * 25.
     */
    private void updateMouseLookRotation(int centerX, int centerY, int mouseX, int mouseY, long now) {
        double targetYaw = HatSlotAdjustmentConfig.clamp(
                Math.toDegrees(Math.atan((centerX - mouseX) / PREVIEW_MOUSE_LOOK_DISTANCE_SCALE)),
                -PREVIEW_MOUSE_LOOK_MAX_YAW,
                PREVIEW_MOUSE_LOOK_MAX_YAW);
        double targetPitch = HatSlotAdjustmentConfig.clamp(
                Math.toDegrees(Math.atan((centerY - mouseY) / PREVIEW_MOUSE_LOOK_DISTANCE_SCALE)),
                -PREVIEW_MOUSE_LOOK_MAX_PITCH,
                PREVIEW_MOUSE_LOOK_MAX_PITCH);
        // The first call after a reset only records the time and leaves the angles unchanged.
        if (lastMouseLookUpdateMillis == 0L) {
            lastMouseLookUpdateMillis = now;
            return;
        }
        // With the interval capped at 0.25 s, a 16 ms frame blends 1 - exp(-0.016 / 0.18), about
        // 8.5% of the remaining distance.
        double elapsedSeconds = Math.max(0.0D, Math.min(0.25D, (now - lastMouseLookUpdateMillis) / 1000.0D));
        lastMouseLookUpdateMillis = now;
        double blend = 1.0D - Math.exp(-elapsedSeconds / PREVIEW_MOUSE_LOOK_SMOOTHING_SECONDS);
        mouseLookRotationX += (targetPitch - mouseLookRotationX) * blend;
        mouseLookRotationY += (targetYaw - mouseLookRotationY) * blend;
    }

    /**
     * Draws the live entity with temporary rotation values: body, yaw, pitch and head fields are
     * saved, overwritten for the draw and restored in finally, so the entity keeps its real
     * rotation afterwards even if drawing throws.
     */
    private void renderEntityPreview(
            GuiGraphics graphics,
            LivingEntity entity,
            int centerX,
            int centerY,
            int previewWidth,
            int previewHeight,
            float rotationX,
            float rotationY) {
        float oldBodyRotation = entity.yBodyRot;
        float oldYaw = entity.getYRot();
        float oldPitch = entity.getXRot();
        float oldHeadRotation = entity.yHeadRot;
        float oldHeadRotationPrevious = entity.yHeadRotO;
        try {
            // A yaw of 180 plus the preview yaw turns the model toward the viewer; the head takes
            // the same yaw as the body so the model does not look twisted.
            entity.yBodyRot = 180.0F + rotationY;
            entity.setYRot(180.0F + rotationY);
            entity.setXRot(-rotationX);
            entity.yHeadRot = entity.getYRot();
            entity.yHeadRotO = entity.getYRot();

            // The entity's own scale is floored at 0.01 so the division below stays finite, and
            // the fitted size is multiplied by the animated zoom.
            float entityScale = Math.max(0.01F, entity.getScale());
            float scale = adaptivePreviewScale(entity, previewWidth, previewHeight) * (float) currentPreviewZoom;
            // Lifts the model by half its bounding-box height plus one sixteenth of a block times
            // its scale, so the model's centre lands on the preview centre.
            Vector3f translation = new Vector3f(0.0F, entity.getBbHeight() / 2.0F + 0.0625F * entityScale, 0.0F);
            // The Z half-turn combined with the pitch forms the model pose, and the pitch alone is
            // passed as the camera orientation argument.
            Quaternionf pitch = new Quaternionf().rotateX((float) Math.toRadians(rotationX));
            Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI).mul(pitch);
            // Drawing is clipped to the preview rectangle and bracketed by
            // DeferredHatRenderBuffer; flushing inside the try submits the draws while the scissor
            // and the bracket are still active, and the finally closes both even on error.
            graphics.enableScissor(scissorStart(previewLeft), scissorStart(previewTop), scissorEnd(previewRight), scissorEnd(previewBottom));
            DeferredHatRenderBuffer.beginPreview();
            try {
                InventoryScreen.renderEntityInInventory(graphics, centerX, centerY, scale / entityScale, translation, pose, pitch, entity);
                graphics.flush();
            } finally {
                DeferredHatRenderBuffer.finishPreview();
                graphics.disableScissor();
            }
        } finally {
            entity.yBodyRot = oldBodyRotation;
            entity.setYRot(oldYaw);
            entity.setXRot(oldPitch);
            entity.yHeadRot = oldHeadRotation;
            entity.yHeadRotO = oldHeadRotationPrevious;
        }
    }

    /**
     * Picks pixels per block so the entity plus the largest hat offset on any slot fits with 6 px
     * margins: a player (0.6 wide, 1.8 tall) with no offsets needs 2.7 by 3.5, so a 120 by 200
     * preview gives min(108 / 2.7, 188 / 3.5) = 40, clamped to 12..70.
     */
    private float adaptivePreviewScale(LivingEntity entity, int previewWidth, int previewHeight) {
        // The player's own preview measures offsets from a config snapshot, and the stand's from
        // the working set.
        HatSlotAdjustmentSet adjustments = stand == null ? HatSlotAdjustmentConfig.snapshot() : standAdjustments;
        double maximumHorizontalOffset = 0.0D;
        double maximumVerticalOffset = 0.0D;
        for (int slotIndex = 0; slotIndex < 3; slotIndex++) {
            maximumHorizontalOffset = Math.max(maximumHorizontalOffset, Math.max(
                    Math.abs(adjustments.get(slotIndex, 4)),
                    Math.abs(adjustments.get(slotIndex, 3))));
            maximumVerticalOffset = Math.max(maximumVerticalOffset,
                    Math.abs(adjustments.get(slotIndex, 2)));
        }

        // Each side gets the largest offset plus 0.85 blocks of room, and the bounding box counts
        // as at least one block.
        double effectiveWidth = Math.max(1.0D, entity.getBbWidth()) + 2.0D * (maximumHorizontalOffset + 0.85D);
        double effectiveHeight = Math.max(1.0D, entity.getBbHeight()) + 2.0D * (maximumVerticalOffset + 0.85D);
        double widthScale = Math.max(1.0D, previewWidth - 12.0D) / effectiveWidth;
        double heightScale = Math.max(1.0D, previewHeight - 12.0D) / effectiveHeight;
        return (float) HatSlotAdjustmentConfig.clamp(Math.min(70.0D, Math.min(widthScale, heightScale)), 12.0D, 70.0D);
    }

    private void addCompactSliderRow(int x, int y, int width, int height, CompactSliderSpec spec) {
        addCompactSlider(x, y, width, height, spec);
    }

    private void addCompactSliderRow(int x, int y, int width, int height, CompactSliderSpec first, CompactSliderSpec second, CompactSliderSpec third) {
        CompactSliderSpec[] specs = {first, second, third};
        int gap = 4;
        int availableWidth = width - gap * 2;
        int baseCellWidth = availableWidth / specs.length;
        int cellX = x;
        for (int index = 0; index < specs.length; index++) {
            int cellWidth = index == specs.length - 1 ? x + width - cellX : baseCellWidth;
            addCompactSlider(cellX, y, cellWidth, height, specs[index]);
            cellX += cellWidth + gap;
        }
    }

    /**
     * Lays out slider, gap, optional number box, gap and an "R" reset button; the reset width is a
     * fifth of the width clamped to 14..18, so width 100 gives 18 and width 60 gives 14.
     */
    private void addCompactSlider(int x, int y, int width, int height, CompactSliderSpec spec) {
        int resetWidth = Math.min(18, Math.max(14, width / 5));
        int gap = 2;
        int inputWidth = spec.numericInput()
                ? visualNumericInputWidth > 0 ? visualNumericInputWidth : numericInputWidth(spec, width, resetWidth, gap)
                : 0;
        int sliderWidth;
        if (compactVisualGrid && spec.numericInput()) {
            HatAdjustmentLayoutMetrics.VisualControlWidths controls = HatAdjustmentLayoutMetrics.visualControlWidths(width, inputWidth, true);
            sliderWidth = controls.sliderWidth();
            inputWidth = controls.inputWidth();
            resetWidth = controls.resetWidth();
            gap = controls.gap();
        } else {
            // The slider takes the remaining width, with a floor of 24: width 120 with a 40 px box
            // gives 120 - 18 - 2 - 42 = 58.
            sliderWidth = Math.max(24, width - resetWidth - gap - (spec.numericInput() ? inputWidth + gap : 0));
        }

        ValueSlider slider = new ValueSlider(x, y, sliderWidth, height, spec);
        addTooltip(slider, sliderTooltip(spec));
        addControl(slider);
        if (spec.numericInput()) {
            // The box is one pixel taller than the slider, and the two are linked both ways:
            // slider updates refresh the box text, and box commits move the slider.
            NumericValueBox input = new NumericValueBox(x + sliderWidth + gap, y, inputWidth, height + 1, spec);
            slider.setNumericValueBox(input);
            input.setSlider(slider);
            numericValueBoxes.add(input);
            addTooltip(input, numericTooltip(spec));
            addControl(input);
        }

        int resetX = x + sliderWidth + gap + (spec.numericInput() ? inputWidth + gap : 0);
        // Applies the spec's reset value, persists it, and rebuilds so the slider and number box
        // show it.
        Button resetButton = Button.builder(Component.literal("R"), button -> {
                    spec.setter().accept(spec.resetValue());
                    saveAndSync();
                    rebuildControls();
                })
                .bounds(resetX, y, resetWidth, height)
                .build();
        addTooltip(resetButton, Component.translatable("tooltip.simplehats_on_hats.reset_value", spec.fullLabel()));
        addControl(resetButton);
    }

    /**
     * Sizes the box for the widest possible text, the negative of the largest magnitude at the
     * spec's decimals (rotation gives "-180.00"), plus 10 px, within a floor of 30 and a cap that
     * leaves at least 24 px for the slider.
     */
    private int numericInputWidth(CompactSliderSpec spec, int width, int resetWidth, int gap) {
        if (!spec.numericInput()) {
            return 0;
        }
        double largestMagnitude = Math.max(Math.abs(spec.min()), Math.abs(spec.max()));
        String widestValue = String.format(Locale.ROOT, "%." + spec.decimalPlaces() + "f", -largestMagnitude);
        int requiredWidth = font.width(widestValue) + 10;
        int maximumWidth = Math.max(30, width - resetWidth - gap * 2 - 24);
        return Math.min(Math.max(30, requiredWidth), maximumWidth);
    }

    /**
     * Takes the widest requirement over all specs, so hue 0..360 is measured as "-360" and scale
     * 0.5..1.25 as "-1.25"; the result stays between 30 and 48.
     */
    private int sharedNumericInputWidth(CompactSliderSpec[] specs, int width, int resetWidth, int gap) {
        int requiredWidth = 0;
        for (CompactSliderSpec spec : specs) {
            if (spec.numericInput()) {
                double largestMagnitude = Math.max(Math.abs(spec.min()), Math.abs(spec.max()));
                String widestValue = String.format(Locale.ROOT, "%." + spec.decimalPlaces() + "f", -largestMagnitude);
                requiredWidth = Math.max(requiredWidth, font.width(widestValue) + 10);
            }
        }
        int maximumWidth = Math.max(30, width - resetWidth - gap * 2 - 30);
        return Math.min(48, Math.max(30, Math.min(requiredWidth, maximumWidth)));
    }

    /**
     * Ranges are formatted with trailing zeros trimmed, so scale shows "0.5 to 1.25"; opacity uses
     * its own translation key.
     */
    private Component sliderTooltip(CompactSliderSpec spec) {
        String range = formatNumericValue(spec.min(), spec.decimalPlaces()) + " to " + formatNumericValue(spec.max(), spec.decimalPlaces());
        if ("Opacity".equals(spec.fullLabel().getString())) {
            return Component.translatable("tooltip.simplehats_on_hats.opacity", spec.fullLabel(), range);
        }
        return Component.translatable("tooltip.simplehats_on_hats.slider", spec.fullLabel(), range);
    }

    private Component numericTooltip(CompactSliderSpec spec) {
        return Component.translatable(
                "tooltip.simplehats_on_hats.numeric",
                spec.fullLabel(),
                formatNumericValue(spec.min(), spec.decimalPlaces()),
                formatNumericValue(spec.max(), spec.decimalPlaces())
        );
    }

    /**
     * Sliders with a number box show only a name because the box shows the value; candidates run
     * longest first, the first fitting the slider width less 4 px is used, and if none fits the
     * last is returned anyway.
     */
    private String sliderLabel(CompactSliderSpec spec, int sliderWidth) {
        String label = spec.shortLabel().getString();
        String[] candidates = switch (label) {
            case "Opacity" -> new String[]{"Opacity", "Opac.", "Op."};
            case "Saturation" -> new String[]{"Saturation", "Sat", "S."};
            case "Hue" -> new String[]{"Hue", "Hu", "H"};
            case "Scale" -> new String[]{"Scale", "Sc.", "S"};
            case "Lightness" -> new String[]{"Lightness", "Light", "Lt."};
            case "Brightness" -> new String[]{"Brightness", "Bright", "Br."};
            case "Contrast" -> new String[]{"Contrast", "Contr.", "Ctr."};
            default -> new String[]{label};
        };
        int available = Math.max(1, sliderWidth - 4);
        for (String candidate : candidates) {
            if (font.width(candidate) <= available) {
                return candidate;
            }
        }
        return candidates[candidates.length - 1];
    }

    /**
     * Returns the widget so tooltips can be attached inline while building.
     */
    private <T extends AbstractWidget> T addTooltip(T widget, Component message) {
        widget.setTooltip(Tooltip.create(message));
        widget.setTooltipDelay(TOOLTIP_DELAY);
        return widget;
    }

    /**
     * A widget is visible only when its full height lies inside the viewport, so a control partly
     * scrolled out disappears entirely; invisible widgets neither render nor take clicks.
     */
    private <T extends AbstractWidget> T addControl(T widget) {
        widget.visible = widget.getY() >= controlViewportTop && widget.getY() + widget.getHeight() <= controlViewportBottom;
        return addRenderableWidget(widget);
    }

    /**
     * The thumb is proportional to the visible share: track 284 with range 108 gives 284 * 284 /
     * 392 = 205 px, travel 79, and offset 54 puts it 39 px down; it is never under 12 px.
     */
    private void renderControlScrollbar(GuiGraphics graphics) {
        if (!scrollingControls) {
            return;
        }
        int trackTop = controlViewportTop;
        int trackBottom = controlViewportBottom;
        int trackHeight = trackBottom - trackTop;
        int thumbHeight = Math.max(12, trackHeight * trackHeight / (trackHeight + controlScrollMax));
        int thumbTravel = trackHeight - thumbHeight;
        int thumbTop = trackTop + (controlScrollMax == 0 ? 0 : thumbTravel * controlScrollOffset / controlScrollMax);
        graphics.fill(width - 3, trackTop, width - 1, trackBottom, 0xFF3B2C22);
        graphics.fill(width - 3, thumbTop, width - 1, thumbTop + thumbHeight, 0xFF9C7956);
    }

    /**
     * Shortens the slot's item name to fit the given width.
     */
    private Component slotNameMessage(int slotIndex, int maxWidth) {
        return Component.literal(abbreviateToWidth(fullSlotNameMessage(slotIndex).getString(), maxWidth));
    }

    /**
     * Reserves 19 px for the 16 px icon and its 3 px gap when the slot holds an item, and 8 px of
     * padding either way.
     */
    private Component slotSelectorLabel(int slotIndex, int buttonWidth) {
        int iconReserve = stackForSlot(slotIndex).isEmpty() ? 0 : 19;
        return slotNameMessage(slotIndex, Math.max(1, buttonWidth - iconReserve - 8));
    }

    /**
     * Shows "Empty" for an empty slot, otherwise the item's display name.
     */
    private Component fullSlotNameMessage(int slotIndex) {
        ItemStack stack = stackForSlot(slotIndex);
        return stack.isEmpty() ? Component.literal("Empty") : stack.getHoverName();
    }

    /**
     * Drops characters from the end until the text plus "..." fits; if "..." alone is already too
     * wide, it is returned on its own.
     */
    private String abbreviateToWidth(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "...";
        if (font.width(ellipsis) >= maxWidth) {
            return ellipsis;
        }
        int end = text.length();
        while (end > 0 && font.width(text.substring(0, end) + ellipsis) > maxWidth) {
            end--;
        }
        return text.substring(0, Math.max(0, end)) + ellipsis;
    }

    private static Component particlesMessage(boolean enabled) {
        return Component.translatable(
                "screen.simplehats_on_hats.particles",
                Component.translatable(enabled ? "screen.simplehats_on_hats.particles_on" : "screen.simplehats_on_hats.particles_off")
        );
    }

    private static Component compactParticlesMessage(boolean enabled) {
        return Component.literal("Particles: " + (enabled ? "On" : "Off"));
    }

    private static Component previewModeMessage(PreviewMode mode) {
        return Component.literal(mode.label);
    }

    private static Component zoomModeMessage(ZoomMode mode) {
        return Component.literal(mode.label);
    }

    /**
     * Left and top edges count as inside, right and bottom do not.
     */
    private boolean isInsidePreview(double mouseX, double mouseY) {
        return mouseX >= previewLeft && mouseX < previewRight && mouseY >= previewTop && mouseY < previewBottom;
    }

    /**
     * Java's remainder keeps the sign, so the result lies in (-360, 360) and is then folded into
     * [-180, 180): 190 becomes -170, -190 becomes 170, and 180 becomes -180.
     */
    private static double wrapDegrees(double degrees) {
        double wrapped = degrees % 360.0D;
        if (wrapped >= 180.0D) {
            wrapped -= 360.0D;
        } else if (wrapped < -180.0D) {
            wrapped += 360.0D;
        }
        return wrapped;
    }

    /**
     * Advances momentum or auto rotation by the time since the last call; the timestamp is updated
     * even in mouse look or during a drag, so later motion never sees one long interval.
     */
    private void updatePreviewMotion(long now) {
        if (lastPreviewUpdateMillis == 0L) {
            lastPreviewUpdateMillis = now;
            return;
        }
        long previousUpdateMillis = lastPreviewUpdateMillis;
        lastPreviewUpdateMillis = now;
        if (previewMode == PreviewMode.MOUSE_LOOK || draggingPreview) {
            return;
        }

        // Intervals are capped at 0.25 s so a stall does not jump the model: a 2 s pause counts as
        // 0.25 s.
        double elapsedSeconds = Math.max(0.0D, Math.min(0.25D, (now - previousUpdateMillis) / 1000.0D));
        if (previewMomentumActive) {
            // When pitch hits the plus or minus 90 limit its velocity is dropped so it does not
            // keep pushing against the limit, while yaw continues to coast.
            double nextPitch = currentPreviewRotationX() + previewVelocityX * elapsedSeconds;
            double clampedPitch = HatSlotAdjustmentConfig.clamp(nextPitch, -90.0D, 90.0D);
            if (clampedPitch != nextPitch) {
                previewVelocityX = 0.0D;
            }
            setPreviewRotation(clampedPitch, wrapDegrees(currentPreviewRotationY() + previewVelocityY * elapsedSeconds));
            // At 16 ms per frame the damping factor is exp(-0.096), about 0.908.
            double damping = Math.exp(-PREVIEW_MOMENTUM_DAMPING * elapsedSeconds);
            previewVelocityX *= damping;
            previewVelocityY *= damping;
            if (Math.abs(previewVelocityX) < PREVIEW_MOMENTUM_STOP_SPEED) {
                previewVelocityX = 0.0D;
            }
            if (Math.abs(previewVelocityY) < PREVIEW_MOMENTUM_STOP_SPEED) {
                previewVelocityY = 0.0D;
            }
            // Once both axes stop, coasting ends and, in auto rotate, rotation resumes 1.5 s
            // later.
            if (previewVelocityX == 0.0D && previewVelocityY == 0.0D) {
                previewMomentumActive = false;
                if (previewMode == PreviewMode.AUTO_ROTATE) {
                    autoRotateResumeAtMillis = now + 1500L;
                }
            }
        } else if (previewMode == PreviewMode.AUTO_ROTATE) {
            // Long.MAX_VALUE marks auto rotation as paused while the preview is held
            if (autoRotateResumeAtMillis == Long.MAX_VALUE) {
                return;
            }
            // After a pause only the time past the resume instant counts: previous 1000, resume
            // 1400, now 1416 gives 16 ms.
            double automaticSeconds = elapsedSeconds;
            if (autoRotateResumeAtMillis > 0L) {
                if (now < autoRotateResumeAtMillis) {
                    return;
                }
                automaticSeconds = Math.max(0.0D, Math.min(0.25D, (now - Math.max(previousUpdateMillis, autoRotateResumeAtMillis)) / 1000.0D));
                autoRotateResumeAtMillis = 0L;
            }
            // One full turn per period: with 20 s per turn, a 16 ms frame adds 0.288 degrees of
            // yaw; pitch left by drags stays as it is.
            double periodSeconds = HatSlotAdjustmentConfig.autoRotatePeriodSeconds();
            autoPreviewRotationY = wrapDegrees(autoPreviewRotationY + 360.0D * automaticSeconds / periodSeconds);
        }
    }

    /**
     * Clears drag, momentum and mouse-look state and stamps both clocks to now, so the next step
     * has a zero interval; resume 0 lets auto rotation run at once, and the rotation angles
     * themselves are kept.
     */
    private void cancelPreviewInteraction(long now) {
        draggingPreview = false;
        previewMomentumActive = false;
        previewVelocityX = 0.0D;
        previewVelocityY = 0.0D;
        mouseLookRotationX = 0.0D;
        mouseLookRotationY = 0.0D;
        lastMouseLookUpdateMillis = 0L;
        lastPreviewDragSampleMillis = now;
        lastPreviewUpdateMillis = now;
        autoRotateResumeAtMillis = 0L;
    }

    /**
     * Auto rotate reads and writes its own pitch/yaw pair; every other mode uses the manual pair.
     */
    private double currentPreviewRotationX() {
        return previewMode == PreviewMode.AUTO_ROTATE ? autoPreviewRotationX : manualPreviewRotationX;
    }

    private double currentPreviewRotationY() {
        return previewMode == PreviewMode.AUTO_ROTATE ? autoPreviewRotationY : manualPreviewRotationY;
    }

    private void setPreviewRotation(double pitch, double yaw) {
        if (previewMode == PreviewMode.AUTO_ROTATE) {
            autoPreviewRotationX = pitch;
            autoPreviewRotationY = yaw;
        } else {
            manualPreviewRotationX = pitch;
            manualPreviewRotationY = yaw;
        }
    }

    /**
     * The stand path reads the working set by field index; the player path maps the same indices
     * to fields of the selected slot's HatSlotTransform, and an unknown index reads 0.
     */
    private double value(int fieldIndex) {
        if (stand != null) {
            return standAdjustments.get(selectedSlot, fieldIndex);
        }
        HatSlotTransform transform = HatSlotAdjustmentConfig.slot(selectedSlot);
        return switch (fieldIndex) {
            case 2 -> transform.height;
            case 3 -> transform.translateForwardBack;
            case 4 -> transform.translateLeftRight;
            case 1 -> transform.rotationX;
            case 0 -> transform.rotationY;
            case 8 -> transform.rotationZ;
            case 6 -> transform.hue;
            case 7 -> transform.saturation;
            case 5 -> transform.opacity;
            case 9 -> transform.lightness;
            case 10 -> transform.particleSpawnRate;
            case 11 -> transform.brightness;
            case 12 -> transform.contrast;
            case 13 -> transform.scale;
            default -> 0.0D;
        };
    }

    /**
     * Writes only; saving and syncing are left to callers: sliders queue a sync, number boxes and
     * reset buttons call saveAndSync.
     */
    private void setValue(int fieldIndex, double value) {
        if (stand != null) {
            standAdjustments.set(selectedSlot, fieldIndex, value);
            return;
        }
        HatSlotTransform transform = HatSlotAdjustmentConfig.slot(selectedSlot);
        switch (fieldIndex) {
            case 2 -> transform.height = value;
            case 3 -> transform.translateForwardBack = value;
            case 4 -> transform.translateLeftRight = value;
            case 1 -> transform.rotationX = value;
            case 0 -> transform.rotationY = value;
            case 8 -> transform.rotationZ = value;
            case 6 -> transform.hue = value;
            case 7 -> transform.saturation = value;
            case 5 -> transform.opacity = value;
            case 9 -> transform.lightness = value;
            case 10 -> transform.particleSpawnRate = value;
            case 11 -> transform.brightness = value;
            case 12 -> transform.contrast = value;
            case 13 -> transform.scale = value;
            default -> {
            }
        }
    }

    /**
     * Resets every field of one slot in the config or the stand set, then persists and syncs.
     */
    private void resetSlot(int slotIndex) {
        if (stand != null) {
            standAdjustments.resetSlot(slotIndex);
        } else {
            HatSlotAdjustmentConfig.resetSlot(slotIndex);
        }
        saveAndSync();
    }

    private void resetAll() {
        if (stand != null) {
            standAdjustments.resetAll();
        } else {
            HatSlotAdjustmentConfig.resetAll();
        }
        saveAndSync();
    }

    /**
     * Pending slider edits are flushed first so the server has them before the request; the
     * payload names the stand, the player's source slot and the selected stand slot.
     */
    private void requestPlayerSlotToStand(int sourceSlot) {
        if (stand != null) {
            flushContinuousSync();
            PacketDistributor.sendToServer(new HatStandMimicPayload(stand.getId(), sourceSlot, selectedSlot, false));
        }
    }

    private void requestAllPlayerSlotsToStand() {
        if (stand != null) {
            flushContinuousSync();
            // Source and target are -1 with the all-slots flag set, asking for every slot at once.
            PacketDistributor.sendToServer(new HatStandMimicPayload(stand.getId(), -1, -1, true));
        }
    }

    private boolean particlesEnabledForSelectedSlot() {
        return stand != null
                ? standAdjustments.particlesEnabled(selectedSlot)
                : HatSlotAdjustmentConfig.slot(selectedSlot).particlesEnabled();
    }

    /**
     * Encodes the selected slot from the whole set, taken from a config snapshot when editing the
     * player's own slots.
     */
    private void copySelectedSlotToClipboard() {
        String text = HatAdjustmentClipboardCodec.encode(
                stand == null ? HatSlotAdjustmentConfig.snapshot() : standAdjustments,
                selectedSlot);
        Minecraft.getInstance().keyboardHandler.setClipboard(text);
        announceClipboard(Component.literal("Hat slot settings copied to clipboard."));
    }

    /**
     * An invalid clipboard leaves everything unchanged and shows the decoder's error; a valid one
     * carries its values in slot 0, which are copied into the selected slot.
     */
    private void pasteSelectedSlotFromClipboard() {
        HatAdjustmentClipboardCodec.DecodeResult decoded = HatAdjustmentClipboardCodec.decode(
                Minecraft.getInstance().keyboardHandler.getClipboard());
        if (!decoded.valid()) {
            announceClipboard(Component.literal("Paste rejected: " + decoded.error()));
            return;
        }
        if (stand == null) {
            HatSlotAdjustmentConfig.applySlotValuesFrom(decoded.adjustments(), 0, selectedSlot);
            HatSlotAdjustmentClientSync.markLocalDirtyAndSend();
        } else {
            // The stand path copies all fourteen field indices 0..13 and the particle flag, then
            // persists and syncs.
            for (int fieldIndex = 0; fieldIndex < 14; fieldIndex++) {
                standAdjustments.set(selectedSlot, fieldIndex, decoded.adjustments().get(0, fieldIndex));
            }
            standAdjustments.setParticlesEnabled(selectedSlot, decoded.adjustments().particlesEnabled(0));
            saveAndSync();
        }
        announceClipboard(Component.literal("Hat slot settings pasted."));
    }

    /**
     * Shown in the action bar, and skipped when there is no local player.
     */
    private void announceClipboard(Component message) {
        if (Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.displayClientMessage(message, true);
        }
    }

    private void setParticlesEnabledForSelectedSlot(boolean enabled) {
        if (stand != null) {
            standAdjustments.setParticlesEnabled(selectedSlot, enabled);
        } else {
            HatSlotAdjustmentConfig.slot(selectedSlot).setParticlesEnabled(enabled);
        }
    }

    /**
     * For discrete edits: clears both sync flags so neither tick nor a later release sends the
     * same change again, then does a persisting send.
     */
    private void saveAndSync() {
        continuousSyncDirty = false;
        continuousSyncPending = false;
        sendCurrentAdjustments(true);
    }

    /**
     * Writes the working set into the stand's storage so the stand in the world and in the preview
     * shows the edits before the server answers.
     */
    private void applyLocalStandPreview() {
        if (stand != null) {
            HatStandAdjustmentStorage.set(stand, standAdjustments);
        }
    }

    /**
     * Called on every slider move: the local preview updates at once, the network on the next
     * tick, and the persisting send on the left mouse release.
     */
    private void queueContinuousSync() {
        applyLocalStandPreview();
        continuousSyncDirty = true;
        continuousSyncPending = true;
    }

    /**
     * Does nothing unless slider edits are waiting; clearing pending stops tick from sending them
     * a second time.
     */
    private void flushContinuousSync() {
        if (!continuousSyncDirty) {
            return;
        }
        continuousSyncDirty = false;
        continuousSyncPending = false;
        sendCurrentAdjustments(true);
    }

    /**
     * The stand path always sends the whole working set and ignores persist; the player path saves
     * the config only when persist is set, but always marks the local data dirty and sends.
     */
    private void sendCurrentAdjustments(boolean persist) {
        if (stand != null) {
            HatStandAdjustmentClientSync.send(stand, standAdjustments);
        } else {
            if (persist) {
                HatSlotAdjustmentConfig.save();
            }
            HatSlotAdjustmentClientSync.markLocalDirtyAndSend();
        }
    }

    /**
     * Item shown on a slot selector: the stand's render stack for that slot, or the player's hat
     * container entry honouring the cosmetic display option; an index past the end gives an empty
     * stack.
     */
    private ItemStack stackForSlot(int slotIndex) {
        if (stand != null) {
            NonNullList<ItemStack> stacks = HatStandSupport.renderStacks(stand);
            return slotIndex < stacks.size() ? stacks.get(slotIndex) : ItemStack.EMPTY;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return ItemStack.EMPTY;
        }
        AccessoriesCapability capability = AccessoriesCapability.get(minecraft.player);
        if (capability == null) {
            return ItemStack.EMPTY;
        }
        AccessoriesContainer container = capability.getContainers().get(HatStandSupport.SLOT_NAME);
        return container != null && slotIndex < container.getSize()
                ? HatSlotAdjustmentTransforms.stackToRender(container, slotIndex, Accessories.config().clientOptions.showCosmeticAccessories())
                : ItemStack.EMPTY;
    }

    /**
     * Always reads the player's own hats, even when a stand is being edited, because the mimic
     * buttons show the sources that would be requested.
     */
    private ItemStack playerStackForSlot(int slotIndex) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return ItemStack.EMPTY;
        }
        AccessoriesCapability capability = AccessoriesCapability.get(minecraft.player);
        if (capability == null) {
            return ItemStack.EMPTY;
        }
        AccessoriesContainer container = capability.getContainers().get(HatStandSupport.SLOT_NAME);
        return container != null && slotIndex >= 0 && slotIndex < container.getSize()
                ? HatSlotAdjustmentTransforms.stackToRender(container, slotIndex, Accessories.config().clientOptions.showCosmeticAccessories())
                : ItemStack.EMPTY;
    }

    /**
     * Accepts half-typed numbers as the EditBox filter, so rejected keystrokes leave the text
     * unchanged: with 2 decimals "-12.", ".5" and "12.34" pass, while "12.345", "1e3" and "1,5"
     * fail; with 0 decimals only signed digits pass.
     */
    private static boolean isPartialNumber(String value, int decimalPlaces) {
        if (value == null || value.isEmpty() || value.equals("-") || value.equals("+")) {
            return true;
        }
        String pattern = decimalPlaces == 0
                ? "[+-]?\\d+"
                : "[+-]?(?:\\d+(?:\\.\\d{0," + decimalPlaces + "})?|\\.\\d{0," + decimalPlaces + "})";
        return value.matches(pattern);
    }

    /**
     * Rejects the incomplete forms the filter allows; "+." also fails, because Double.parseDouble
     * throws for it, and non-finite results give null as well.
     */
    private static Double parseNumericValue(String value, int decimalPlaces) {
        if (!isPartialNumber(value, decimalPlaces) || value.equals("-") || value.equals("+") || value.equals(".") || value.equals("-.")) {
            return null;
        }
        try {
            double parsed = Double.parseDouble(value);
            return Double.isFinite(parsed) ? parsed : null;
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Whole numbers round half to even, so 2.5 gives 2 and 3.5 gives 4; with decimals the value is
     * scaled, rounded and scaled back, so 0.126 at 2 places gives 0.13.
     */
    private static double quantizeValue(double value, int decimalPlaces) {
        if (decimalPlaces <= 0) {
            return Math.rint(value);
        }
        double factor = Math.pow(10.0D, decimalPlaces);
        return Math.round(value * factor) / factor;
    }

    /**
     * Near-zero results are forced to 0 so -0.001 at 2 places prints "0", not "-0"; trailing zeros
     * and a bare point are trimmed, so 1.50 prints "1.5" and 2.00 prints "2".
     */
    private static String formatNumericValue(double value, int decimalPlaces) {
        double quantized = quantizeValue(value, decimalPlaces);
        if (Math.abs(quantized) < 0.0000001D) {
            quantized = 0.0D;
        }
        if (decimalPlaces <= 0) {
            return String.format(Locale.ROOT, "%.0f", quantized);
        }
        String text = String.format(Locale.ROOT, "%." + decimalPlaces + "f", quantized);
        while (text.contains(".") && text.endsWith("0")) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.endsWith(".")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /**
     * Used for sliders without a number box; the label picks the format: percent for Opacity, Sat
     * and Rate ("Rate: 25%"), an explicit plus for positive Lightness, degrees for Hue, and a
     * signed two-decimal number otherwise ("+0.50").
     */
    private static String formatSliderMessage(Component label, double value) {
        String labelText = label.getString();
        if ("Opacity".equals(labelText) || "Sat".equals(labelText) || "Rate".equals(labelText)) {
            return String.format(Locale.ROOT, "%s: %.0f%%", labelText, value);
        }
        if ("Lightness".equals(labelText)) {
            return value > 0.0D
                    ? String.format(Locale.ROOT, "%s: +%.0f%%", labelText, value)
                    : String.format(Locale.ROOT, "%s: %.0f%%", labelText, value);
        }
        if ("Hue".equals(labelText)) {
            return String.format(Locale.ROOT, "%s: %.0f°", labelText, value);
        }
        return String.format(Locale.ROOT, "%s: %+1.2f", labelText, value);
    }

    /**
     * Describes one slider; its getter and setter call value and setValue, which read selectedSlot
     * at call time, so a spec acts on whichever slot is currently selected.
     */
    private record CompactSliderSpec(
            Component shortLabel,
            Component fullLabel,
            double min,
            double max,
            double resetValue,
            DoubleSupplier getter,
            DoubleConsumer setter,
            boolean inverted,
            int decimalPlaces,
            boolean numericInput
    ) {
        /**
         * Short form: not inverted, whole numbers, no number box.
         */
        private CompactSliderSpec(
                Component shortLabel,
                Component fullLabel,
                double min,
                double max,
                double resetValue,
                DoubleSupplier getter,
                DoubleConsumer setter
        ) {
            this(shortLabel, fullLabel, min, max, resetValue, getter, setter, false, 0, false);
        }

        /**
         * Giving a decimal count turns on the number box.
         */
        private CompactSliderSpec(
                Component shortLabel,
                Component fullLabel,
                double min,
                double max,
                double resetValue,
                DoubleSupplier getter,
                DoubleConsumer setter,
                int decimalPlaces
        ) {
            this(shortLabel, fullLabel, min, max, resetValue, getter, setter, false, decimalPlaces, true);
        }

        /**
         * Inverted form for sliders whose left end is the maximum; it also shows a number box.
         */
        private CompactSliderSpec(
                Component shortLabel,
                Component fullLabel,
                double min,
                double max,
                double resetValue,
                DoubleSupplier getter,
                DoubleConsumer setter,
                boolean inverted,
                int decimalPlaces
        ) {
            this(shortLabel, fullLabel, min, max, resetValue, getter, setter, inverted, decimalPlaces, true);
        }
    }

    /**
     * Slot button whose label is fitted to its width at construction, while its icon is looked up
     * on every render, so the picture follows the slot's current item.
     */
    private final class SlotSelectorButton extends Button {
        private final int slotIndex;

        private SlotSelectorButton(int slotIndex, int x, int y, int width, int height, OnPress onPress) {
            super(x, y, width, height, slotSelectorLabel(slotIndex, width), onPress, DEFAULT_NARRATION);
            this.slotIndex = slotIndex;
        }

        @Override
        public void renderString(GuiGraphics graphics, Font font, int color) {
            ItemStack stack = stackForSlot(slotIndex);
            int textY = getY() + (getHeight() - font.lineHeight) / 2;
            if (stack.isEmpty()) {
                graphics.drawCenteredString(font, getMessage(), getX() + getWidth() / 2, textY, color);
                return;
            }

            // The icon is scaled from the 16 px item size to fit the button height minus 4 px, and
            // icon plus text are centred as a group with at least 2 px on the left.
            int iconSize = Math.min(16, Math.max(1, getHeight() - 4));
            int iconGap = 3;
            int textWidth = font.width(getMessage());
            int groupWidth = iconSize + iconGap + textWidth;
            int groupX = getX() + Math.max(2, (getWidth() - groupWidth) / 2);
            int iconY = getY() + (getHeight() - iconSize) / 2;
            graphics.pose().pushPose();
            graphics.pose().translate(groupX, iconY, 0.0F);
            float scale = iconSize / 16.0F;
            graphics.pose().scale(scale, scale, 1.0F);
            graphics.renderItem(stack, 0, 0);
            graphics.pose().popPose();
            graphics.drawString(font, getMessage(), groupX + iconSize + iconGap, textY, color, false);
        }
    }

    /**
     * Mimic source button labelled with the slot number, drawing the player's item in that slot
     * beside it with the positions given by mimicContent.
     */
    private final class PlayerHatButton extends Button {
        private final int slotIndex;

        private PlayerHatButton(int slotIndex, int x, int y, int width, int height, OnPress onPress) {
            super(x, y, width, height, Component.literal(Integer.toString(slotIndex + 1)), onPress, DEFAULT_NARRATION);
            this.slotIndex = slotIndex;
            this.active = true;
        }

        @Override
        public void renderString(GuiGraphics graphics, Font font, int color) {
            ItemStack stack = playerStackForSlot(slotIndex);
            // Kept active on every render regardless of the slot's contents.
            this.active = true;
            if (stack.isEmpty()) {
                graphics.drawCenteredString(font, getMessage(), getX() + getWidth() / 2, getY() + (getHeight() - font.lineHeight) / 2, color);
                return;
            }
            int width = getWidth();
            int height = getHeight();
            HatAdjustmentLayoutMetrics.MimicContent content = HatAdjustmentLayoutMetrics.mimicContent(width, height, font.width(getMessage()), font.lineHeight);
            int iconSize = content.iconSize();
            int groupX = getX() + content.iconX();
            int iconY = getY() + content.iconY();
            graphics.pose().pushPose();
            graphics.pose().translate(groupX, iconY, 0.0F);
            float scale = iconSize / 16.0F;
            graphics.pose().scale(scale, scale, 1.0F);
            graphics.renderItem(stack, 0, 0);
            graphics.pose().popPose();
            graphics.drawString(font, getMessage(), getX() + content.textX(), getY() + content.textY(), color, false);
        }
    }

    /**
     * Text box whose contents change freely under the number filter but reach the adjustment only
     * on commit, which runs on Enter or loss of focus; Escape and invalid text restore the current
     * value.
     */
    private final class NumericValueBox extends EditBox {
        private final CompactSliderSpec spec;
        private ValueSlider slider;
        private boolean cancelling;

        private NumericValueBox(int x, int y, int width, int height, CompactSliderSpec spec) {
            super(HatSlotAdjustmentScreen.this.font, x, y, width, height, Component.empty());
            this.spec = spec;
            // At most 16 characters can be typed.
            setMaxLength(16);
            setValue(formatNumericValue(spec.getter().getAsDouble(), spec.decimalPlaces()));
            setFilter(value -> HatSlotAdjustmentScreen.isPartialNumber(value, spec.decimalPlaces()));
        }

        /**
         * Skipped while focused so slider updates do not overwrite text the user is typing.
         */
        private void refreshFromGetter() {
            if (!isFocused()) {
                setValue(formatNumericValue(spec.getter().getAsDouble(), spec.decimalPlaces()));
            }
        }

        private void setSlider(ValueSlider slider) {
            this.slider = slider;
        }

        /**
         * Text out of range or unparsable just restores the current value: typing 200 into a
         * rotation box (max 180) shows the old angle again; valid text is quantized, set,
         * persisted, reformatted and pushed to the slider.
         */
        private void commit() {
            Double parsed = parseNumericValue(getValue(), spec.decimalPlaces());
            if (parsed == null || parsed < spec.min() || parsed > spec.max()) {
                refreshFromGetter();
                return;
            }
            double next = quantizeValue(parsed, spec.decimalPlaces());
            spec.setter().accept(next);
            HatSlotAdjustmentScreen.this.saveAndSync();
            setValue(formatNumericValue(next, spec.decimalPlaces()));
            if (slider != null) {
                slider.refreshVisual();
            }
        }

        /**
         * The cancelling flag makes the setFocused override skip its commit, so the typed text is
         * discarded.
         */
        private void cancelEdit() {
            cancelling = true;
            setFocused(false);
            refreshFromGetter();
            cancelling = false;
        }

        /**
         * Losing focus by any route, such as clicking another widget or a slot selector, commits
         * the text unless a cancel is in progress.
         */
        @Override
        public void setFocused(boolean focused) {
            boolean wasFocused = isFocused();
            super.setFocused(focused);
            if (wasFocused && !focused && !cancelling) {
                commit();
            }
        }
    }

    /**
     * Slider mapping its 0..1 position onto the spec's range, writing through the spec's setter
     * and queuing a continuous sync instead of saving on every move.
     */
    private final class ValueSlider extends AbstractSliderButton {
        private final CompactSliderSpec spec;
        private NumericValueBox numericValueBox;

        private ValueSlider(int x, int y, int width, int height, CompactSliderSpec spec) {
            // The initial position comes from the current value through sliderValue.
            super(x, y, width, height, Component.empty(), sliderValue(spec.getter().getAsDouble(), spec.min(), spec.max(), spec.inverted()));
            this.spec = spec;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // With a number box the slider shows only its fitted name; without one it shows the
            // name and formatted value; either way the linked box is refreshed.
            String text = spec.numericInput()
                    ? HatSlotAdjustmentScreen.this.sliderLabel(spec, getWidth())
                    : formatSliderMessage(spec.shortLabel(), spec.getter().getAsDouble());
            setMessage(Component.literal(text));
            if (numericValueBox != null) {
                numericValueBox.refreshFromGetter();
            }
        }

        @Override
        protected void applyValue() {
            // Maps position to value, reversed when inverted: forward/back at 0.25 gives 2 - 4 *
            // 0.25 = 1.0, height at 0.25 gives -2 + 1 = -1.0; the result is clamped and quantized
            // so the slider steps at the displayed precision.
            double range = spec.max() - spec.min();
            double nextValue = spec.inverted()
                    ? spec.max() - range * this.value
                    : spec.min() + range * this.value;
            nextValue = quantizeValue(HatSlotAdjustmentConfig.clamp(nextValue, spec.min(), spec.max()), spec.decimalPlaces());
            spec.setter().accept(nextValue);
            HatSlotAdjustmentScreen.this.queueContinuousSync();
            updateMessage();
        }

        private boolean inverted() {
            return spec.inverted();
        }

        private void setNumericValueBox(NumericValueBox numericValueBox) {
            this.numericValueBox = numericValueBox;
        }

        /**
         * Moves the slider to match a value set elsewhere, such as a number box commit.
         */
        private void refreshVisual() {
            this.value = sliderValue(spec.getter().getAsDouble(), spec.min(), spec.max(), spec.inverted());
            updateMessage();
        }

        /**
         * A degenerate range maps to 0; otherwise the value is clamped and normalized, so opacity
         * 75 in 0..100 gives 0.75, or 0.25 when inverted.
         */
        private static double sliderValue(double value, double min, double max, boolean inverted) {
            if (max <= min) {
                return 0.0D;
            }
            double normalized = (HatSlotAdjustmentConfig.clamp(value, min, max) - min) / (max - min);
            return inverted ? 1.0D - normalized : normalized;
        }
    }

    /**
     * Edits the auto-rotate period stored in the config, with the position reversed so the right
     * end is faster: a 20 s period normalizes to (20 - 5) / 55, about 0.273, and starts the slider
     * at about 0.727.
     */
    private final class AutoRotateSpeedSlider extends AbstractSliderButton {
        private AutoRotateSpeedSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), 1.0D - normalized(HatSlotAdjustmentConfig.autoRotatePeriodSeconds()));
            updateMessage();
            setTooltip(Tooltip.create(Component.translatable("tooltip.simplehats_on_hats.auto_rotate")));
            setTooltipDelay(TOOLTIP_DELAY);
        }

        @Override
        protected void updateMessage() {
            // Reads the period back from the config, so the label shows the value as stored.
            setMessage(Component.literal(String.format(Locale.ROOT, "Auto Rotate Speed: %.0fs/turn", HatSlotAdjustmentConfig.autoRotatePeriodSeconds())));
        }

        // Slider runs from 60 s per turn (left) down to 5 s per turn (right)
        @Override
        protected void applyValue() {
            double range = 55.0D;
            // Rounded to whole seconds: position 0.727 gives 60 - 40 = 20 s, the right end gives 5
            // s and the left end 60 s.
            double seconds = Math.round(60.0D - range * this.value);
            HatSlotAdjustmentConfig.setAutoRotatePeriodSeconds(seconds);
            updateMessage();
        }

        /**
         * Clamps to 5..60 s before normalizing, so out-of-range stored periods start the slider at
         * an end.
         */
        private static double normalized(double seconds) {
            double range = 55.0D;
            return (HatSlotAdjustmentConfig.clamp(seconds, 5.0D, 60.0D) - 5.0D) / range;
        }
    }

    /**
     * Rectangle and title recorded for one panel; untitled panels, such as the mimic/share gap
     * filler, draw no title.
     */
    private record PanelBounds(int x, int y, int width, int height, Component title) {
    }

    /**
     * Preview rotation modes with their button labels; only the two rotate modes accept drags.
     */
    private enum PreviewMode {
        MOUSE_LOOK("Mouse Look", false),
        MANUAL_ROTATE("Manual Rotate", true),
        AUTO_ROTATE("Auto Rotate", true);

        private final String label;
        private final boolean draggable;

        PreviewMode(String label, boolean draggable) {
            this.label = label;
            this.draggable = draggable;
        }

        /**
         * The mode button cycles mouse look, manual rotate, auto rotate, and back to mouse look.
         */
        private PreviewMode next() {
            return switch (this) {
                case MOUSE_LOOK -> MANUAL_ROTATE;
                case MANUAL_ROTATE -> AUTO_ROTATE;
                case AUTO_ROTATE -> MOUSE_LOOK;
            };
        }

        /**
         * valueOf throws NullPointerException for a missing name and IllegalArgumentException for
         * an unknown one; both fall back to manual rotate.
         */
        private static PreviewMode fromConfigValue(String value) {
            try {
                return valueOf(value);
            } catch (NullPointerException | IllegalArgumentException exception) {
                return MANUAL_ROTATE;
            }
        }
    }

    /**
     * Zoom modes with their button labels; next() toggles between the two.
     */
    private enum ZoomMode {
        AUTO("Auto Zoom"),
        MANUAL("Manual Zoom");

        private final String label;

        ZoomMode(String label) {
            this.label = label;
        }

        private ZoomMode next() {
            return this == AUTO ? MANUAL : AUTO;
        }

        /**
         * A missing or unknown stored name falls back to automatic zoom.
         */
        private static ZoomMode fromConfigValue(String value) {
            try {
                return valueOf(value);
            } catch (NullPointerException | IllegalArgumentException exception) {
                return AUTO;
            }
        }
    }

    private static final class PreviewRotationSlider extends AbstractSliderButton {
        private static final double MIN = -180.0D;
        private static final double MAX = 180.0D;

        private final Component label;
        private final DoubleSupplier getter;
        private final DoubleConsumer setter;

        private PreviewRotationSlider(HatSlotAdjustmentScreen owner, int x, int y, int width,
                                      int height, Component label,
                                      DoubleSupplier getter, DoubleConsumer setter) {
            super(x, y, width, height, Component.empty(), normalized(getter.getAsDouble()));
            this.label = label;
            this.getter = getter;
            this.setter = setter;
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.literal(String.format(Locale.ROOT, "%s: %+1.0f\u00b0",
                    this.label.getString(), this.getter.getAsDouble())));
        }

        @Override
        protected void applyValue() {
            this.setter.accept(MIN + this.value * (MAX - MIN));
            this.updateMessage();
        }

        private static double normalized(double value) {
            return (HatSlotAdjustmentConfig.clamp(value, MIN, MAX) - MIN) / (MAX - MIN);
        }
    }
}
