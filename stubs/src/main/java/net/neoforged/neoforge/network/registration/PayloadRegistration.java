// Stand-in for NeoForge's payload registration record: one payload registered through a PayloadRegistrar (NeoForge keeps such records in its
// NetworkRegistry), so the loader can report what each mod registered.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;

public record PayloadRegistration(ResourceLocation id, String version, PacketFlow direction) {
    @Override
    public String toString() {
        return this.id + " " + (this.direction == PacketFlow.SERVERBOUND ? "playToServer" : "playToClient") + " v" + this.version;
    }
}
