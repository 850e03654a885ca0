// Stand-in for Minecraft's PacketFlow (which way a packet goes), written from this project's callers.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND,
    CLIENTBOUND
}
