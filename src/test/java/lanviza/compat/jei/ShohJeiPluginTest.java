/*
 * Finds the mod's JEI plugin among those JEI loaded, opens a hat stand's accessories screen by
 * interacting with a stand on an integrated server, and reads JEI's two overlay rectangles. With
 * the runtime withdrawn from the plugin the Edit Hats button overlaps an overlay; once the runtime
 * is handed back, the button moves clear of both, below the panel, and the screen's second JEI
 * extra area starts at the button's corner. The finally block reinstalls the overlay reader and
 * restores screen, window and player for later tests.
 */
package lanviza.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;

import fonnymunkey.simplehats.common.entity.HatDisplay;
import fonnymunkey.simplehats.common.init.ModRegistry;

import io.wispforest.accessories.client.gui.AccessoriesScreen;

import java.util.List;
import java.util.UUID;

import lanviza.client.GuiDriver;
import lanviza.client.ReflectiveJeiOverlayBounds;
import lanviza.client.ShohJeiOverlayState;
import lanviza.client.ShohRectangle;

import mezz.jei.api.IModPlugin;
import mezz.jei.library.JeiStandIn;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** JEI finds the plugin, gets the stand screen's extra areas, and the action column leaves JEI's overlays. */
class ShohJeiPluginTest {
    @Test
    void jeiGetsStandAreasAndActionColumnAvoidsOverlays() {
        StandInLauncher.load();
        // orElseThrow fails the test at once if the plugin was not registered with JEI.
        IModPlugin plugin = JeiStandIn.plugins().stream().filter(ShohJeiPlugin.class::isInstance).findFirst().orElseThrow();
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = new IntegratedServer(mc);
        try {
            server.joinLocalPlayer(new GameProfile(UUID.randomUUID(), "Dev"));
            GuiDriver.resize(1920, 1080, 2);
            HatDisplay stand = ModRegistry.HATDISPLAY.create(server.overworld());
            server.overworld().addFreshEntity(stand);
            server.runTicks(2);
            var clientStand = mc.level.getEntity(stand.getId());
            mc.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            mc.gameMode.interactAt(mc.player, clientStand, new EntityHitResult(clientStand), InteractionHand.MAIN_HAND);
            server.runTicks(2);
            AccessoriesScreen screen = assertInstanceOf(AccessoriesScreen.class, mc.screen);
            AbstractWidget edit = GuiDriver.labelled("Edit Hats");
            List<ShohRectangle> overlays = ReflectiveJeiOverlayBounds.read(JeiStandIn.runtime());
            // The overlap checks below rely on exactly two overlay areas.
            assertEquals(2, overlays.size());

            // Without JEI's overlay bounds the column sits left of the panel, on the bookmark list.
            plugin.onRuntimeUnavailable();
            // Layout is applied during render, so the button's position is read only after
            // rendering.
            render(mc, screen);
            assertTrue(overlaps(edit, overlays));

            // With the runtime available the plugin can read overlay bounds, and the next render
            // places the column under the panel, off every overlay.
            plugin.onRuntimeAvailable(JeiStandIn.runtime());
            render(mc, screen);
            assertFalse(overlaps(edit, overlays));
            assertTrue(edit.getY() > screen.topPos() + screen.getPanelHeight());

            // The second extra area reported to JEI is the action column, starting at the Edit
            // Hats button's position.
            List<Rect2i> areas = JeiStandIn.getGuiExtraAreas(screen);
            assertEquals(2, areas.size());
            assertEquals(edit.getX(), areas.get(1).getX());
            assertEquals(edit.getY(), areas.get(1).getY());
        } finally {
            // Reinstalls an overlay reader that queries JEI's runtime, so the state left by
            // onRuntimeUnavailable does not reach later tests.
            ShohJeiOverlayState.install(() -> ReflectiveJeiOverlayBounds.read(JeiStandIn.runtime()));
            mc.setScreen(null);
            GuiDriver.resize(854, 480, 0);
            server.leaveLocalPlayer();
        }
    }

    private static void render(Minecraft mc, AccessoriesScreen screen) {
        screen.render(new GuiGraphics(mc, MultiBufferSource.immediate(new ByteBufferBuilder(256))), 0, 0, 0.0F);
    }

    /**
     * Builds a rectangle from the widget's bounds and reports whether it intersects any of the
     * areas.
     */
    private static boolean overlaps(AbstractWidget widget, List<ShohRectangle> areas) {
        ShohRectangle rectangle = new ShohRectangle(widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight());
        return areas.stream().anyMatch(rectangle::intersects);
    }
}
