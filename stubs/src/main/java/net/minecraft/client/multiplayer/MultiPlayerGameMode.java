// Stand-in for Minecraft's MultiPlayerGameMode: the client's route for user actions to the
// server, written from this project's callers (stub host).
package net.minecraft.client.multiplayer;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    /**
     * A right click on an entity at the hit point: the server runs its copy's interactAt on its next
     * tick; the client copy's answer is returned now.
     */
    public InteractionResult interactAt(Player player, Entity target, EntityHitResult ray, InteractionHand hand) {
        Vec3 location = ray.getLocation();
        Vec3 relative = new Vec3(location.x - target.getX(), location.y - target.getY(), location.z - target.getZ());
        // Unlike Minecraft's, this sends no held-item sync and no sneaking flag first.
        this.connection.sendInteractAt(target.getId(), relative, hand);
        return player.isSpectator() ? InteractionResult.PASS : target.interactAt(player, relative, hand);
    }

    /** A button of the open menu's screen; the server's menu handles it on its next tick. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        this.connection.sendContainerButtonClick(containerId, buttonId);
    }
}
