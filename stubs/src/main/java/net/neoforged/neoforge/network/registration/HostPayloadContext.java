// The stand-in host's IPayloadContext (NeoForge keeps its own per connection): the receiving
// player and the receiving side's main-thread executor. A task that throws is logged and rethrown.
package net.neoforged.neoforge.network.registration;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record HostPayloadContext(Player player, PacketFlow flow, Executor mainThread) implements IPayloadContext {
    @Override
    public CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        this.mainThread.execute(() -> {
            try {
                task.run();
                done.complete(null);
            } catch (RuntimeException | Error failure) {
                System.err.println("[host] payload work failed on the " + (this.flow == PacketFlow.SERVERBOUND ? "server" : "client") + ": " + failure);
                done.completeExceptionally(failure);
                throw failure;
            }
        });
        return done;
    }
}
