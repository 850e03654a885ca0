// Stand-in for Minecraft's CameraType, written from this project's callers (stub host).
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON,
    /**
     * The game's enum also has THIRD_PERSON_FRONT, which this stub lacks.
     */
    THIRD_PERSON_BACK
}
