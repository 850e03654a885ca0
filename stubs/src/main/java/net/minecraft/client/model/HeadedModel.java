// Stand-in for Minecraft's HeadedModel, written from this project's callers (stub host).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

/** A model with a head part that head items follow. */
public interface HeadedModel {
    ModelPart getHead();
}
