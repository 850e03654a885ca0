// Stand-in for Minecraft's EquipmentSlot, written from this project's callers (stub host).
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
