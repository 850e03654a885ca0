package lanviza.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fonnymunkey.simplehats.common.init.ModRegistry;

import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;

import lanviza.GameWorld;

import net.minecraft.client.CameraType;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A worn hat with particle settings spawns particles at its slot's rate; none when off, in first person or paused. */
class HatParticleTest {
    /**
     * Enough frames that the random counts land inside the ranges asserted below.
     */
    private static final int FRAMES = 4000;

    @BeforeEach
    void resetAdjustments() {
        // The adjustment config is static and shared with other test classes, so slot 0 starts
        // from defaults.
        HatSlotAdjustmentConfig.resetSlot(0);
    }

    @Test
    void crownSpawnsAtItsSlotRateOnlyWithParticlesOnAndNotInFirstPersonOrPaused() {
        try (GameWorld world = new GameWorld()) {
            GameWorld.hats(world.player).setItem(0, GameWorld.hat(ModRegistry.CROWN));
            world.tick(2);
            // In third person the player's own head is drawn. First person spawns nothing, as
            // checked below.
            world.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            // Each frame that draws me, ExtraSimpleHatLayer asks for particles: some in 400 frames.
            int before = world.minecraft.particleEngine.particles().size();
            for (int frame = 0; frame < 400; frame++) {
                world.minecraft.gameRenderer.renderLevel(1.0F);
            }
            assertTrue(world.minecraft.particleEngine.particles().size() > before);

            // The crown rolls 0.5 per frame, times 0.1 at a 100% rate: about 200 in 4000 frames.
            int full = spawnedOver(world);
            // The range around 200 allows for random spread.
            assertTrue(full > 140 && full < 260, "particles at 100%: " + full);

            // At 1% the multiplier is 0.01: about 20.
            HatSlotAdjustmentConfig.slot(0).particleSpawnRate = 1.0D;
            int slow = spawnedOver(world);
            // The range around 20 allows for random spread.
            assertTrue(slow > 4 && slow < 45, "particles at 1%: " + slow);

            // Off: none, not even Simple Hats' own particles for the base hat, in frames that draw me.
            HatSlotAdjustmentConfig.slot(0).setParticlesEnabled(false);
            before = world.minecraft.particleEngine.particles().size();
            for (int frame = 0; frame < 400; frame++) {
                world.minecraft.gameRenderer.renderLevel(1.0F);
            }
            // Equal counts: the base hat's own particles are suppressed too.
            assertEquals(before, world.minecraft.particleEngine.particles().size());

            HatSlotAdjustmentConfig.slot(0).setParticlesEnabled(true);
            world.minecraft.options.setCameraType(CameraType.FIRST_PERSON);
            assertEquals(0, spawnedOver(world));

            world.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            // A bare Screen reports isPauseScreen as true, so the integrated game pauses.
            world.minecraft.setScreen(new Screen(Component.empty()) {});
            assertEquals(0, spawnedOver(world));
            // The screen is closed so the world ends without one open.
            world.minecraft.setScreen(null);
        }
    }

    /** The spawner asked directly as ExtraSimpleHatLayer does, over many frames (faster than drawing them). */
    private static int spawnedOver(GameWorld world) {
        // The "simplehat" container holds the worn hats.
        AccessoriesContainer container = AccessoriesCapability.get(world.minecraft.player).getContainers().get("simplehat");
        int before = world.minecraft.particleEngine.particles().size();
        for (int frame = 0; frame < FRAMES; frame++) {
            HatParticleSpawner.spawnForVisibleSlots(world.minecraft.player, container, false);
        }
        // No tick runs inside the loop, so no particle expires and the difference counts only new
        // ones.
        return world.minecraft.particleEngine.particles().size() - before;
    }
}
