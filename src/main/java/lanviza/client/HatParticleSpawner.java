/*
 * Spawns at most one hat particle around a player per call, chosen from the hats in the player's
 * visible accessory slots. Each slot's hat rolls against its configured frequency, scaled by that
 * player's per-slot spawn-rate adjustment, and one winner among the passing slots is picked
 * uniformly. Nothing spawns while paused, during a shader-pack shadow pass, or for the local
 * player in first person.
 */
package lanviza.client;

import fonnymunkey.simplehats.common.item.HatItem;
import fonnymunkey.simplehats.util.HatEntry;

import io.wispforest.accessories.api.AccessoriesContainer;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import lanviza.HatSlotAdjustmentSet;

public final class HatParticleSpawner {
    private HatParticleSpawner() {}

    public static void spawnForVisibleSlots(
        Player player,
        AccessoriesContainer container,
        boolean renderCosmetics
    ) {
        Minecraft minecraft = Minecraft.getInstance();
        // Shadow passes are skipped so that only the main pass spawns particles.
        if (minecraft.isPaused() || ShaderPackCompatibility.isRenderingShadowPass()) {
            return;
        }
        // The local player's own hats are not seen in first person, so no particles are spawned
        // for them then.
        if (player == minecraft.player && minecraft.options.getCameraType() == CameraType.FIRST_PERSON) {
            return;
        }

        RandomSource random = player.getRandom();
        var adjustments = HatSlotAdjustmentClientSync.adjustmentsFor(player);
        HatEntry.HatParticleSettings selected = null;
        int eligible = 0;
        // Slots past the adjustment set's slot count are ignored even when the container has more.
        int visibleCap = Math.min(HatSlotAdjustmentSet.SLOT_COUNT, container.getSize());
        for (int slot = 0; slot < visibleCap; slot++) {
            if (!container.shouldRender(slot) || !adjustments.particlesEnabled(slot)) {
                continue;
            }
            ItemStack stack = HatSlotAdjustmentTransforms.stackToRender(
                container, slot, renderCosmetics);
            if (!(stack.getItem() instanceof HatItem hatItem)) {
                continue;
            }
            HatEntry.HatParticleSettings settings = hatItem.getHatEntry().getHatParticleSettings();
            if (!settings.getUseParticles()) {
                continue;
            }
            float frequency = settings.getParticleFrequency();
            if (player.isInvisible()) {
                frequency /= 2.0F;
            }
            // The multiplier is at most 0.1, so a hat with frequency 1 at a 100% spawn rate passes
            // about one roll in ten.
            frequency *= effectiveParticleRateMultiplier(
                adjustments.get(slot, HatSlotAdjustmentSet.FIELD_PARTICLE_SPAWN_RATE));
            if (random.nextFloat() >= frequency) {
                continue;
            }
            eligible++;
            // Reservoir-select without storing every eligible slot.
            if (eligible == 1 || random.nextInt(eligible) == 0) {
                selected = settings;
            }
        }
        if (selected != null) {
            spawnParticle(player, random, selected);
        }
    }

    /**
     * Clamps the percent to 1..100; 1% maps to a 0.01 multiplier and 100% maps to 0.1.
     */
    static float effectiveParticleRateMultiplier(double percent) {
        double clamped = Math.max(1.0D, Math.min(100.0D, percent));
        // Linear between the two ends: 50 gives 0.01 + 49/1100, about 0.0545.
        return (float) (0.01D + (clamped - 1.0D) * (1.0D / 1100.0D));
    }

    private static void spawnParticle(
        Player player,
        RandomSource random,
        HatEntry.HatParticleSettings settings
    ) {
        double dx = random.nextGaussian() * 0.02D;
        double dy = random.nextGaussian() * 0.02D;
        double dz = random.nextGaussian() * 0.02D;
        // Head and feet trails use fixed heights above the player's base, while full trails pick a
        // random height over the body.
        double y = switch (settings.getParticleMovement()) {
            case TRAILING_HEAD -> player.getY() + 1.75D;
            case TRAILING_FEET -> player.getY() + 0.25D;
            case TRAILING_FULL -> player.getRandomY();
        };
        Level level = player.level();
        // x and z land within half a block of the player's position on each axis.
        double x = player.getX() + random.nextFloat() - 0.5D;
        double z = player.getZ() + random.nextFloat() - 0.5D;
        ParticleOptions particle;
        ParticleType<?> type = settings.getParticleType();
        // Only plain particle types and the colored entity effect are handled; any other type
        // spawns nothing.
        if (type instanceof SimpleParticleType simpleParticle) {
            particle = simpleParticle;
        } else if (type == ParticleTypes.ENTITY_EFFECT) {
            // Entity effect particles need a color, so each one gets a random color.
            float r = random.nextFloat();
            float g = random.nextFloat();
            float b = random.nextFloat();
            particle = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, r, g, b);
        } else {
            return;
        }
        level.addParticle(particle, x, y, z, dx, dy, dz);
    }
}
