// Stand-in for Simple Hats' HatDisplay, written from this project's callers (stub host).
package fonnymunkey.simplehats.common.entity;

public class HatDisplay extends net.minecraft.world.entity.LivingEntity {
}
