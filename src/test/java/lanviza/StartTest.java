/*
 * Loads both mods once through the test launcher and checks the resulting load report, which every
 * assertion reads from. It checks the two mod entry classes, the payload counts and version, and
 * that each mixin in MIXIN_TARGETS landed on its target class. It also checks the client side: the
 * config file, key mapping, render layers, shader, reload listener and game-bus listeners.
 * MIXIN_TARGETS is the expected table for the mixin step, keyed by mixin class name with the
 * target class name as the value.
 */
package lanviza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import lanviza.client.ClientRegistration;
import lanviza.client.HatAppearanceRenderer;
import lanviza.skinfix.LanviZaSkinFix;

import net.neoforged.fml.loading.LoadReport;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** Both mods load with their payloads, mixins and client registration. */
class StartTest {
    /** Every mixin of the two configs, with the class it must have been applied to. */
    private static final Map<String, String> MIXIN_TARGETS = Map.ofEntries(
            Map.entry("lanviza.mixin.AbstractContainerMenuMixin", "net.minecraft.world.inventory.AbstractContainerMenu"),
            Map.entry("lanviza.mixin.AccessoriesApiMixin", "io.wispforest.accessories.api.AccessoriesAPI"),
            Map.entry("lanviza.mixin.AccessoriesMenuBaseMixin", "io.wispforest.accessories.menu.variants.AccessoriesMenuBase"),
            Map.entry("lanviza.mixin.AccessoriesMenuMixin", "io.wispforest.accessories.menu.variants.AccessoriesMenu"),
            Map.entry("lanviza.mixin.HatDisplayMixin", "fonnymunkey.simplehats.common.entity.HatDisplay"),
            Map.entry("lanviza.mixin.client.AbstractContainerScreenInputMixin", "net.minecraft.client.gui.screens.inventory.AbstractContainerScreen"),
            Map.entry("lanviza.mixin.client.AccessoriesScreenMixin", "io.wispforest.accessories.client.gui.AccessoriesScreen"),
            Map.entry("lanviza.mixin.client.HatDisplayRendererMixin", "fonnymunkey.simplehats.client.hatdisplay.HatDisplayRenderer"),
            Map.entry("lanviza.mixin.client.HatDisplayLayerMixin", "fonnymunkey.simplehats.client.hatdisplay.HatDisplayLayer"),
            Map.entry("lanviza.mixin.client.HatLayerMixin", "fonnymunkey.simplehats.client.hat.HatLayer"),
            Map.entry("lanviza.skinfix.mixin.HatDisplayAdjustmentMixin", "fonnymunkey.simplehats.common.entity.HatDisplay"),
            Map.entry("lanviza.skinfix.mixin.HatDisplayProfileMixin", "fonnymunkey.simplehats.common.entity.HatDisplay"),
            Map.entry("lanviza.skinfix.mixin.HatStandVisibilityMixin", "lanviza.HatStandSupport"),
            Map.entry("lanviza.skinfix.mixin.LanviZaPayloadMixin", "lanviza.LanviZa"),
            Map.entry("lanviza.skinfix.mixin.client.HatDisplayEmptyHideMixin", "fonnymunkey.simplehats.client.hatdisplay.HatDisplayModel"),
            Map.entry("lanviza.skinfix.mixin.client.HatStandSkinHeadRendererMixin", "lanviza.client.HatStandSkinHeadRenderer"),
            Map.entry("lanviza.skinfix.mixin.client.ParticleAccessor", "net.minecraft.client.particle.Particle"),
            Map.entry("lanviza.skinfix.mixin.client.ParticleAppearanceMixin", "net.minecraft.client.particle.Particle"),
            Map.entry("lanviza.skinfix.mixin.client.SingleQuadParticleAppearanceMixin", "net.minecraft.client.particle.SingleQuadParticle"),
            Map.entry("lanviza.skinfix.mixin.client.SpriteContentsAccessor", "net.minecraft.client.renderer.texture.SpriteContents"));

    @Test
    void bothModsLoadWithPayloadsMixinsAndClientRegistration() {
        // Everything below is checked after this single load, so a failing assertion points at
        // what that load did or did not register.
        LoadReport report = StandInLauncher.load();

        // Map equality means exactly these two mods: an extra mod, a missing one or a different
        // entry class fails here.
        assertEquals(Map.of(LanviZa.MOD_ID, "lanviza.LanviZa", LanviZaSkinFix.MOD_ID, "lanviza.skinfix.LanviZaSkinFix"), report.mods);

        // LanviZa registers 2 payloads and the skin fix 11, so adding or removing a payload in
        // either mod changes these counts.
        assertEquals(2, report.payloads.get(LanviZa.MOD_ID).size());
        assertEquals(11, report.payloads.get(LanviZaSkinFix.MOD_ID).size());
        // All 13 payloads of both mods must carry the same version string "1.3".
        report.payloads.values().forEach(list -> list.forEach(payload -> assertEquals("1.3", payload.version())));

        // The mixin name is the failure message, so a failure names the mixin whose target is
        // absent or different; applied mixins that are not in the table go unchecked.
        MIXIN_TARGETS.forEach((mixin, target) -> assertEquals(target, report.mixins.get(mixin), mixin));

        // The path is relative, so it resolves against the working directory of the test run.
        assertTrue(Files.isRegularFile(Path.of("config", "simplehats_on_hats_adjustments.json")));
        // Exactly one key mapping is registered across both mods.
        assertEquals(List.of("key.simplehats_on_hats.open_hat_adjustment_screen"), report.keyMappings);
        // The key code and modifiers here must be accepted as the open-screen key.
        assertTrue(ClientRegistration.matchesOpenKey(59, 0));
        // Each registered layer list must contain the extra hat layer, and the size check below
        // fixes the number of lists at two.
        report.layers.values().forEach(layers -> assertTrue(layers.contains("lanviza.client.ExtraSimpleHatLayer")));
        assertEquals(2, report.layers.size());
        assertEquals(List.of("simplehats_on_hats/hat_appearance"), report.shaders);
        assertTrue(HatAppearanceRenderer.isAvailable());
        // Exactly one resource reload listener is registered.
        assertEquals(1, report.reloadListeners.size());
        // Listeners are grouped by bus name, and only the game bus is checked; contains allows
        // other listeners to be there as well.
        List<String> gameListeners = report.listeners.get("game bus");
        assertTrue(gameListeners.contains("net.neoforged.neoforge.client.event.ClientTickEvent$Post"));
        assertTrue(gameListeners.contains("net.neoforged.neoforge.client.event.RenderLevelStageEvent"));
    }
}
