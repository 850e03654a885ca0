// Stand-in for Minecraft's CustomPacketPayload, written from this project's callers (stub host).
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The payload's id on the wire. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
