// Stand-in for Minecraft's HumanoidArm, written from this project's callers (stub host).
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT,
    RIGHT
}
