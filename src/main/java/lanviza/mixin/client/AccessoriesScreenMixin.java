/*
 * Adds hat-stand controls to the Accessories screen, but only when the menu's target entity is a
 * HatDisplay. The controls are a skin username box, a hide/show body button, a vertical height
 * slider, and a column of buttons that open an adjustment screen or copy hat positions. The
 * controls are built at the end of init, moved into place at the start of each render and resynced
 * from the stand's state at the end of each render. Body and height changes go to the server as
 * menu button clicks, and the other actions go as packets. The slider's drag flag lives on the
 * screen so that the screen's mouse hooks and the slider share it.
 */
package lanviza.mixin.client;

import fonnymunkey.simplehats.common.entity.HatDisplay;

import io.wispforest.accessories.client.gui.AccessoriesScreen;
import io.wispforest.accessories.menu.variants.AccessoriesMenu;
import io.wispforest.accessories.menu.variants.AccessoriesMenuBase;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import lanviza.HatStandAdjustmentStorage;
import lanviza.HatStandSkinNameBoxAccess;
import lanviza.HatStandSkinNamePayload;
import lanviza.HatStandSupport;
import lanviza.client.HatSlotAdjustmentScreen;
import lanviza.client.HatTransformClipboard;
import lanviza.client.ShohActionLayout;
import lanviza.client.ShohExtraAreaProvider;
import lanviza.client.ShohJeiOverlayState;
import lanviza.client.ShohRectangle;
import lanviza.skinfix.HatStandFullCopyPayload;
import lanviza.skinfix.HatStandSlotMatchPayload;

/**
 * The rectangles covered by the added controls are published through ShohExtraAreaProvider, and
 * the skin name box is exposed through HatStandSkinNameBoxAccess.
 */
@Mixin(AccessoriesScreen.class)
public abstract class AccessoriesScreenMixin extends AbstractContainerScreen<AccessoriesMenu> implements HatStandSkinNameBoxAccess, ShohExtraAreaProvider
{
    @Unique private static final int lanviza$ARMOR_SLOT_COVER_COLOR = 0xFFC6C6C6;
    /**
     * A negative offset puts the top row of controls 18 pixels above the panel's top edge, outside
     * the panel.
     */
    @Unique private static final int lanviza$TOP_CONTROL_Y_OFFSET = -18;
    @Unique private static final int lanviza$LEFT_CONTROL_X_OFFSET = 4;
    @Unique private static final int lanviza$SEARCH_X_OFFSET = 42;
    @Unique private static final float lanviza$HEIGHT_LABEL_SCALE = 0.72F;

    @Unique
    private Button lanviza$hatStandBodyButton;
    @Unique
    private VerticalHeightSlider lanviza$hatStandHeightSlider;
    @Unique
    private EditBox lanviza$hatStandSkinNameBox;
    /**
     * Set only while this code writes into the skin box, so the responder does not send the
     * stand's own value back to the server.
     */
    @Unique
    private boolean lanviza$updatingSkinNameBox;
    /**
     * True from a left click on the slider until the left button is released. While it is set, the
     * stand cannot move the slider, and the screen hooks route drags to the slider.
     */
    @Unique
    private boolean lanviza$draggingHeightSlider;
    @Unique
    private Button lanviza$editHatPositionsButton;
    /**
     * Holds four entries: indices 0 to 2 copy hat 1 to 3, and index 3 copies all of them.
     */
    @Unique
    private Button[] lanviza$copyHatPositionButtons;
    /**
     * Starts empty and stays empty for other targets. For a hat stand it is set in init and then
     * replaced on every frame by the layout pass.
     */
    @Unique
    private java.util.List<ShohRectangle> lanviza$extraAreas = java.util.List.of();
    /**
     * The wider of the two longest action labels plus 8 pixels of padding, never below 1. It is
     * passed to the layout so the buttons never get narrower than their text.
     */
    @Unique
    private int lanviza$minimumActionWidth;
    @Shadow
    private Button unusedSlotsToggleButton;

    public AccessoriesScreenMixin(AccessoriesMenu menu, Inventory playerInventory, Component title)
    {
        super(menu, playerInventory, title);
    }

    @Shadow
    public abstract int leftPos();

    @Shadow
    public abstract int topPos();

    @Shadow
    public abstract int getPanelHeight();

    @Shadow
    public abstract int getPanelWidth();

    @Shadow
    public abstract int getStartingPanelX();

    /**
     * Returns at once for other targets, which leaves every control field null. The other methods
     * check for that null before they touch a control.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void lanviza$addHatStandControls(CallbackInfo ci)
    {
        HatDisplay target = lanviza$hatStandTarget();
        if(target == null) return;

        int buttonX = this.leftPos() + lanviza$LEFT_CONTROL_X_OFFSET;
        int buttonY = this.topPos() + lanviza$TOP_CONTROL_Y_OFFSET;
        int searchX = this.leftPos() + lanviza$SEARCH_X_OFFSET;
        int searchWidth = Math.max(70, Math.min(130, this.getPanelWidth() + 52));
        this.lanviza$hatStandSkinNameBox = new EditBox(Minecraft.getInstance().font, searchX, buttonY, searchWidth, 14, Component.literal("Skin username"));
        // Together with the filter below, this limits what can be typed, so the responder only
        // sends text that passes HatStandSupport's check.
        this.lanviza$hatStandSkinNameBox.setMaxLength(16);
        this.lanviza$hatStandSkinNameBox.setHint(Component.literal("Username"));
        this.lanviza$hatStandSkinNameBox.setFilter(HatStandSupport::isValidSkinUsernameInput);
        // The responder fires on every accepted edit, so each keystroke sends a packet unless the
        // sync flag is set.
        this.lanviza$hatStandSkinNameBox.setResponder(this::lanviza$sendSkinUsername);
        this.lanviza$hatStandSkinNameBox.setTooltip(Tooltip.create(Component.translatable("tooltip.simplehats_on_hats.stand_username")));
        this.lanviza$hatStandSkinNameBox.setTooltipDelay(java.time.Duration.ofMillis(500));
        this.addRenderableWidget(this.lanviza$hatStandSkinNameBox);

        this.lanviza$hatStandBodyButton = Button.builder(Component.literal("Hide"), this::lanviza$toggleHatStandBody)
                .bounds(buttonX, buttonY, 32, 14)
                .tooltip(Tooltip.create(Component.translatable("tooltip.simplehats_on_hats.stand_hide")))
                .build();
        this.lanviza$hatStandBodyButton.setTooltipDelay(java.time.Duration.ofMillis(500));
        this.addRenderableWidget(this.lanviza$hatStandBodyButton);

        // The slider is 22 by 46 pixels, sits 20 pixels below the panel top and starts at the
        // stand's current height index.
        this.lanviza$hatStandHeightSlider = new VerticalHeightSlider(this, this.leftPos() + lanviza$LEFT_CONTROL_X_OFFSET, this.topPos() + 20, 22, 46, HatStandSupport.heightOffsetIndex(target));
        this.lanviza$hatStandHeightSlider.setTooltip(Tooltip.create(Component.translatable("tooltip.simplehats_on_hats.stand_height")));
        this.lanviza$hatStandHeightSlider.setTooltipDelay(java.time.Duration.ofMillis(500));
        this.addRenderableWidget(this.lanviza$hatStandHeightSlider);

        // Gives an initial position only; the render HEAD hook replaces it with
        // ShohActionLayout.place on every frame.
        ShohActionLayout.Result action = ShohActionLayout.calculate(Minecraft.getInstance().getWindow().getGuiScale(), this.leftPos());
        this.lanviza$minimumActionWidth = Math.max(1, Math.max(Minecraft.getInstance().font.width("Wear All Hats"), Minecraft.getInstance().font.width("Wear Hat 3")) + 8);
        int actionWidth = action.width();
        int actionX = action.x();
        int actionY = this.topPos() + 78;
        this.lanviza$editHatPositionsButton = Button.builder(Component.literal(action.editLabel()), button ->
                {
                    HatDisplay hatStand = lanviza$hatStandTarget();
                    if(hatStand != null) Minecraft.getInstance().setScreen(new HatSlotAdjustmentScreen(this, hatStand));
                })
                .bounds(actionX, actionY, actionWidth, 16)
                .tooltip(Tooltip.create(Component.translatable("tooltip.simplehats_on_hats.stand_edit")))
                .build();
        this.lanviza$editHatPositionsButton.setTooltipDelay(java.time.Duration.ofMillis(500));
        this.addRenderableWidget(this.lanviza$editHatPositionsButton);
        // The buttons are stacked 18 pixels apart below the edit button, at offsets 18, 36, 54 and
        // then 72 for "wear all". That makes the column 72 + 16 = 88 pixels tall.
        this.lanviza$copyHatPositionButtons = new Button[4];
        for(int i = 0; i < 3; i++)
        {
            // Copied into a final local for the lambda. The source index is 0-based, while the
            // label and tooltip number is i + 1.
            final int slot = i;
            Button button = Button.builder(Component.literal(action.slotLabel(i + 1)), ignored -> lanviza$copySlotPosition(slot)).bounds(actionX, actionY + 18 + (i * 18), actionWidth, 16).build();
            button.setTooltip(Tooltip.create(Component.translatable("tooltip.simplehats_on_hats.wear_one", i + 1)));
            button.setTooltipDelay(java.time.Duration.ofMillis(500));
            this.lanviza$copyHatPositionButtons[i] = button;
            this.addRenderableWidget(button);
        }
        Button wearAll = Button.builder(Component.literal(action.allLabel()), ignored -> lanviza$copyAllPositions()).bounds(actionX, actionY + 72, actionWidth, 16).build();
        wearAll.setTooltip(Tooltip.create(Component.translatable("tooltip.simplehats_on_hats.wear_all")));
        wearAll.setTooltipDelay(java.time.Duration.ofMillis(500));
        this.lanviza$copyHatPositionButtons[3] = wearAll;
        this.addRenderableWidget(wearAll);
        // The first rectangle spans from the body button's left edge to the right edge of the
        // search box. The second covers the full 88-pixel action column.
        this.lanviza$extraAreas = java.util.List.of(
                new ShohRectangle(buttonX, buttonY, searchX + searchWidth - buttonX, 14),
                new ShohRectangle(actionX, actionY, actionWidth, 88));

        // The controls are hidden first and then have their labels and values filled from the
        // stand.
        lanviza$hideUnusedSlotsButton();
        lanviza$updateHatStandControls();
    }

    @Override
    public java.util.List<ShohRectangle> lanviza$extraAreas()
    {
        // Reports nothing for other targets, so rectangles left from an earlier layout are never
        // exposed.
        return this.lanviza$hatStandTarget() == null ? java.util.List.of() : this.lanviza$extraAreas;
    }

    @Inject(method = "renderBg", at = @At("TAIL"))
    private void lanviza$coverHatStandArmorSlots(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY, CallbackInfo ci)
    {
        if(this.lanviza$hatStandTarget() == null) return;

        // Paints an opaque 20 by 74 block starting 7 pixels in from the panel corner. It is drawn
        // at the tail of renderBg, so it covers whatever the background drew there.
        int left = this.leftPos() + 7;
        int top = this.topPos() + 7;
        graphics.fill(left, top, left + 20, top + 74, lanviza$ARMOR_SLOT_COVER_COLOR);
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void lanviza$refreshHatStandControls(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci)
    {
        // Repeated on every frame instead of only in init, so any later change to the toggle's
        // visibility is undone before it shows.
        if(this.lanviza$hatStandTarget() != null) this.lanviza$hideUnusedSlotsButton();
        // Runs for every screen; the method returns by itself when the target is not a hat stand.
        this.lanviza$updateHatStandControls();
    }

    @Inject(method = "render", at = @At("HEAD"))
    private void lanviza$layoutHatStandActions(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci)
    {
        // A null edit button means init returned early, so there is nothing to lay out.
        if(this.lanviza$hatStandTarget() == null || this.lanviza$editHatPositionsButton == null) return;
        int buttonX = this.leftPos() + lanviza$LEFT_CONTROL_X_OFFSET;
        int buttonY = this.topPos() + lanviza$TOP_CONTROL_Y_OFFSET;
        int searchRight = this.leftPos() + lanviza$SEARCH_X_OFFSET + Math.max(70, Math.min(130, this.getPanelWidth() + 52));
        ShohRectangle protectedTop = new ShohRectangle(buttonX, buttonY, searchRight - buttonX, 14);
        var inventory = new ShohRectangle(this.leftPos(), this.topPos(), this.getPanelWidth(), this.getPanelHeight());
        // Copied into a new list so that adding the protected top row does not change the list
        // returned by ShohJeiOverlayState.
        java.util.List<ShohRectangle> forbidden = new java.util.ArrayList<>(ShohJeiOverlayState.activeOverlayBounds());
        forbidden.add(protectedTop);
        // The placement is given the GUI scale, the screen size, the panel rectangle, a preferred
        // y of topPos + 78, the minimum width and the areas to avoid.
        ShohActionLayout.Result action = ShohActionLayout.place(
                Minecraft.getInstance().getWindow().getGuiScale(), this.width, this.height, inventory, this.topPos() + 78, this.lanviza$minimumActionWidth, forbidden);
        lanviza$moveActionButton(this.lanviza$editHatPositionsButton, action.x(), action.y(), action.width());
        // Uses the same 18-pixel steps as init, so the buttons at indices 0 to 3 land 18, 36, 54
        // and 72 pixels below the edit button.
        for(int i = 0; i < this.lanviza$copyHatPositionButtons.length; i++)
        {
            lanviza$moveActionButton(this.lanviza$copyHatPositionButtons[i], action.x(), action.y() + 18 + (i * 18), action.width());
        }
        // Refreshed after every placement, so the provider reports where the column actually is
        // this frame.
        this.lanviza$extraAreas = java.util.List.of(protectedTop, action.rectangle());
    }

    @Unique
    private void lanviza$moveActionButton(Button button, int x, int y, int width)
    {
        if(button == null) return;
        button.setX(x);
        button.setY(y);
        button.setWidth(width);
    }

    /**
     * Runs before the screen's own drag handling and cancels it while a slider drag is active.
     * This keeps the slider moving even after the pointer leaves the widget.
     */
    @Inject(method = "mouseDragged", at = @At("HEAD"), cancellable = true)
    private void lanviza$dragHeightSlider(double mouseX, double mouseY, int button, double dragX, double dragY, CallbackInfoReturnable<Boolean> cir)
    {
        if(button == 0 && this.lanviza$draggingHeightSlider && this.lanviza$hatStandHeightSlider != null)
        {
            this.lanviza$hatStandHeightSlider.lanviza$setFromMouse(mouseY);
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "mouseReleased", at = @At("HEAD"), cancellable = true)
    private void lanviza$releaseHeightSlider(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir)
    {
        // Releases of other buttons, and releases with no slider drag, fall through to the normal
        // handler.
        if(button != 0 || !this.lanviza$draggingHeightSlider) return;
        this.lanviza$draggingHeightSlider = false;
        // Dropping focus lets lanviza$setIndexFromStand resume syncing the slider from the stand.
        if(this.lanviza$hatStandHeightSlider != null) this.lanviza$hatStandHeightSlider.setFocused(false);
        cir.setReturnValue(true);
    }

    @Unique
    private void lanviza$hideUnusedSlotsButton()
    {
        if(this.unusedSlotsToggleButton != null)
        {
            this.unusedSlotsToggleButton.visible = false;
            this.unusedSlotsToggleButton.active = false;
        }
    }

    @Unique
    private HatDisplay lanviza$hatStandTarget()
    {
        // Returns null unless the menu is an AccessoriesMenuBase whose target is a HatDisplay.
        // Every hook uses this null as its "not a hat stand" test.
        if(!((Object) this.menu instanceof AccessoriesMenuBase menuBase)) return null;
        LivingEntity target = menuBase.targetEntity();
        return (target instanceof HatDisplay hatDisplay) ? hatDisplay : null;
    }

    @Unique
    private void lanviza$toggleHatStandBody(Button button)
    {
        // Nothing is sent when there is no game mode, because the button click is sent through it.
        Minecraft minecraft = Minecraft.getInstance();
        // Menu button id the server reads as "toggle stand body"
        if(minecraft.gameMode != null) minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, HatStandSupport.TOGGLE_BODY_BUTTON_ID);
    }

    @Unique
    private void lanviza$sendHeightIndex(int index)
    {
        Minecraft minecraft = Minecraft.getInstance();
        // Height index is encoded as an offset from a base menu button id
        if(minecraft.gameMode != null) minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, HatStandSupport.HEIGHT_BUTTON_ID_START + index);
    }

    @Unique
    private void lanviza$sendSkinUsername(String username)
    {
        // Skips the send when the text was set by lanviza$updateHatStandControls rather than by
        // the user.
        if(this.lanviza$updatingSkinNameBox) return;
        HatDisplay hatStand = this.lanviza$hatStandTarget();
        // Sends the stand's entity id with the text exactly as typed, including an empty string
        // after the box is cleared.
        if(hatStand != null) PacketDistributor.sendToServer(new HatStandSkinNamePayload(hatStand.getId(), username));
    }

    @Unique
    private void lanviza$copySlotPosition(int source)
    {
        HatDisplay hatStand = lanviza$hatStandTarget();
        if(hatStand == null) return;
        // Fills the local clipboard from the stand's stored adjustments before telling the server
        // which slot to match.
        HatTransformClipboard.copySlot(HatStandAdjustmentStorage.get(hatStand), source);
        if(Minecraft.getInstance().gameMode != null)
        {
            PacketDistributor.sendToServer(new HatStandSlotMatchPayload(hatStand.getId(), source));
        }
    }

    @Unique
    private void lanviza$copyAllPositions()
    {
        HatDisplay hatStand = lanviza$hatStandTarget();
        if(hatStand == null) return;
        // Copies every slot into the local clipboard, then asks the server to do the full copy for
        // this stand.
        HatTransformClipboard.copyAll(HatStandAdjustmentStorage.get(hatStand));
        PacketDistributor.sendToServer(new HatStandFullCopyPayload(hatStand.getId()));
    }

    @Unique
    private void lanviza$updateHatStandControls()
    {
        HatDisplay target = lanviza$hatStandTarget();
        if(target == null)
        {
            return;
        }

        // The label shows the action a click would take: "Show" while the body is hidden, "Hide"
        // otherwise.
        boolean hidden = HatStandSupport.isBodyHidden(target);
        if(this.lanviza$hatStandBodyButton != null)
        {
            // Set on every frame, so the controls stay enabled whatever else changes their state.
            this.lanviza$hatStandBodyButton.active = true;
            this.lanviza$hatStandBodyButton.setMessage(Component.literal(hidden ? "Show" : "Hide"));
            this.lanviza$hatStandBodyButton.setTooltip(Tooltip.create(Component.translatable(hidden ? "tooltip.simplehats_on_hats.stand_show" : "tooltip.simplehats_on_hats.stand_hide")));
            this.lanviza$hatStandBodyButton.setTooltipDelay(java.time.Duration.ofMillis(500));
        }
        if(this.lanviza$editHatPositionsButton != null)
        {
            this.lanviza$editHatPositionsButton.active = true;
        }
        if(this.lanviza$copyHatPositionButtons != null)
        {
            for(var button : this.lanviza$copyHatPositionButtons)
            {
                if(button != null) button.active = true;
            }
        }
        if(this.lanviza$hatStandHeightSlider != null)
        {
            // Has no effect while the slider is focused or being dragged; see the check in
            // lanviza$setIndexFromStand.
            this.lanviza$hatStandHeightSlider.lanviza$setIndexFromStand(HatStandSupport.heightOffsetIndex(target));
        }
        // Skipped while the box has focus, so the stand's stored name never overwrites text the
        // user is typing.
        if(this.lanviza$hatStandSkinNameBox != null && !this.lanviza$hatStandSkinNameBox.isFocused())
        {
            String skinUsername = HatStandSupport.skinUsername(target);
            if(!skinUsername.equals(this.lanviza$hatStandSkinNameBox.getValue()))
            {
                // The flag wraps setValue, because setValue calls the responder, which would
                // otherwise send the name straight back.
                this.lanviza$updatingSkinNameBox = true;
                this.lanviza$hatStandSkinNameBox.setValue(skinUsername);
                this.lanviza$updatingSkinNameBox = false;
            }
        }
    }

    /**
     * Sets the drag flag and focus before moving, so the first move and later drags all count as a
     * user drag.
     */
    @Unique
    private void lanviza$beginHeightSliderDrag(double mouseY)
    {
        this.lanviza$draggingHeightSlider = true;
        if(this.lanviza$hatStandHeightSlider != null)
        {
            this.lanviza$hatStandHeightSlider.setFocused(true);
            this.lanviza$hatStandHeightSlider.lanviza$setFromMouse(mouseY);
        }
    }

    @Unique
    private static int lanviza$indexForMouseY(double mouseY, int top, int height)
    {
        // The track leaves 4 pixels of margin at each end. For a top of 0 and a height of 46, the
        // usable span is 38: mouseY 4 gives position 0 and index 20, mouseY 42 gives index 0, and
        // mouseY 23 gives 0.5 and index 10.
        double position = (mouseY - top - 4) / Math.max(1, height - 8);
        position = Math.max(0.0D, Math.min(1.0D, position));
        // The position is inverted, so the top of the track gives the highest index. The result is
        // clamped to 0..20.
        return Math.max(0, Math.min(20, (int) Math.round((1.0D - position) * 20)));
    }

    @Unique
    private static int lanviza$handleYForIndex(int index, int top, int height)
    {
        // This is the inverse of lanviza$indexForMouseY. With height 46, index 10 gives top + 4 +
        // round(0.5 × 38) = top + 23, and index 20 gives top + 4.
        return top + 4 + (int) Math.round((1.0D - ((double) index / 20)) * (height - 8));
    }

    @Unique
    private static Component lanviza$heightMessage(int index)
    {
        // Index 10 maps to an offset of 0, with 0.05 per step, so the range is -0.50 to +0.50. The
        // "%+1.2f" format always shows a sign and two decimals, and Locale.ROOT keeps the decimal
        // point a dot.
        double offset = (index - 10) * 0.05D;
        return Component.literal(String.format(java.util.Locale.ROOT, "%+1.2f", offset));
    }

    @Override
    public EditBox lanviza$skinNameBox()
    {
        // Returns null before init and for targets that are not hat stands.
        return this.lanviza$hatStandSkinNameBox;
    }


    @Unique
    private static final class VerticalHeightSlider extends AbstractWidget
    {
        private final AccessoriesScreenMixin parent;
        private int index;

        private VerticalHeightSlider(AccessoriesScreenMixin parent, int x, int y, int width, int height, int index)
        {
            super(x, y, width, height, lanviza$heightMessage(index));
            this.parent = parent;
            this.index = index;
        }

        @Unique
        private void lanviza$setIndexFromStand(int index)
        {
            // Ignores server-side values while the user is holding the slider, so the handle does
            // not jump back during a drag.
            if(this.isFocused() || this.parent.lanviza$draggingHeightSlider) return;
            this.index = Math.max(0, Math.min(20, index));
            this.setMessage(lanviza$heightMessage(this.index));
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
        {
            // The track is inset 5 pixels from each end: a 2-pixel dark line with a 1-pixel
            // highlight that turns white when the slider is hovered or focused.
            int centerX = this.getX() + this.getWidth() / 2;
            int top = this.getY() + 5;
            int bottom = this.getY() + this.getHeight() - 5;
            int trackColor = this.isHoveredOrFocused() ? 0xFFFFFFFF : 0xFFB0B0B0;
            graphics.fill(centerX - 1, top, centerX + 1, bottom, 0xFF303030);
            graphics.fill(centerX, top, centerX + 1, bottom, trackColor);

            // The handle is 5 pixels tall around handleY and inset 4 pixels from each side.
            int handleY = lanviza$handleYForIndex(this.index, this.getY(), this.getHeight());
            graphics.fill(this.getX() + 4, handleY - 2, this.getX() + this.getWidth() - 4, handleY + 3, this.active ? 0xFFE0E0E0 : 0xFF808080);
            // The label is drawn under a 0.72 scale. Its coordinates are divided by the scale so
            // it still lands centred, 2 pixels below the widget.
            float scale = lanviza$HEIGHT_LABEL_SCALE;
            graphics.pose().pushPose();
            graphics.pose().scale(scale, scale, 1.0F);
            graphics.drawCenteredString(Minecraft.getInstance().font, this.getMessage(), Math.round(centerX / scale), Math.round((this.getY() + this.getHeight() + 2) / scale), 0xFFFFFFFF);
            graphics.pose().popPose();
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output)
        {
            this.defaultButtonNarrationText(output);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button)
        {
            // A left click inside the widget starts a drag and jumps to the click point instead of
            // using the default click handling.
            if(button == 0 && this.isMouseOver(mouseX, mouseY))
            {
                this.parent.lanviza$beginHeightSliderDrag(mouseY);
                return true;
            }
            return super.mouseClicked(mouseX, mouseY, button);
        }

        @Override
        public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY)
        {
            // Uses the parent's flag, so the slider only responds to drags that started with a
            // click on it.
            if(button == 0 && this.parent.lanviza$draggingHeightSlider)
            {
                this.lanviza$setFromMouse(mouseY);
                return true;
            }
            return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }

        @Unique
        private void lanviza$setFromMouse(double mouseY)
        {
            int newIndex = lanviza$indexForMouseY(mouseY, this.getY(), this.getHeight());
            // Returns early when the index has not changed, so the many drag events within one
            // step send nothing.
            if(newIndex == this.index) return;
            this.index = newIndex;
            this.setMessage(lanviza$heightMessage(this.index));
            // Sends the new value at once, so the stand updates while the drag is still in
            // progress.
            this.parent.lanviza$sendHeightIndex(this.index);
        }
    }
}
